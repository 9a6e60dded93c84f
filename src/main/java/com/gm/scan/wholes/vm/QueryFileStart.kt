/*
 * Starts loading one file by id in viewModelScope.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileStart(private val viewModel: FastCameraViewModel, private val id: Int) {

    fun run() {
        // The load writes to this new instance, so observers still on the old fileBean never get
        // the result.
        viewModel.fileBean = MutableLiveData()
        viewModel.viewModelScope.launch {
            QueryFileLoad(viewModel, id).run()
        }
    }
}

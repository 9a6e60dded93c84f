/*
 * Starts the file list load in viewModelScope, so clearing the view model cancels it.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class QueryFileListStart(private val viewModel: FastCameraViewModel) {

    fun run() {
        viewModel.viewModelScope.launch {
            QueryFileListLoad(viewModel).run()
        }
    }
}

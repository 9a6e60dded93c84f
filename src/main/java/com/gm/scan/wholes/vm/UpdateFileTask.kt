package com.gm.scan.wholes.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.gm.scan.wholes.dao.FileDaoBean

import kotlinx.coroutines.launch

internal class UpdateFileTask(
    private val viewModel: FastCameraViewModel,
    private val photoDaoBean: FileDaoBean,
    private val keyEvent: String,
) {
    /** 先换上新的 status，再在 viewModelScope 中更新文件 */
    operator fun invoke() {
        // A fresh status LiveData replaces the old one first, so observers of the old instance
        // never receive this keyEvent.
        viewModel.status = MutableLiveData()
        // invoke() returns before the file is written.
        viewModel.viewModelScope.launch {
            UpdateFileStatusTask(viewModel, photoDaoBean, keyEvent)()
        }
    }
}

/*
 * Deletes one FileDaoBean row through the camera repository, then posts keyEvent to the view
 * model's status LiveData.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.viewModelScope
import com.gm.scan.wholes.dao.FileDaoBean
import kotlinx.coroutines.launch

/**
 * 传入拍照数据库表样式，删除拍照数据库表数据
 * */
class DeleteFileTask(
    private val viewModel: FastCameraViewModel,
    private val photoDaoBean: FileDaoBean,
    private val keyEvent: String
) {
    fun run() {
        // Launched in viewModelScope, so run returns at once and callers learn that the delete is
        // done only through status.
        viewModel.viewModelScope.launch {
            viewModel.cameraRepository.deleteFile(photoDaoBean)
            // Emitted only after the delete finishes.
            viewModel.status.setValue(keyEvent)
        }
    }
}

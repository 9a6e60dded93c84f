/*
 * Starts the file save in viewModelScope and returns at once without waiting; the work is
 * cancelled if the view model is cleared, and status changes only after the save finishes.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.viewModelScope

import com.gm.scan.wholes.dao.FileDaoBean

import kotlinx.coroutines.launch

internal class UpdateFileTask(
    private val viewModel: FastCameraViewModel,
    private val photoDaoBean: FileDaoBean,
    private val keyEvent: String,
) {
    /** 在 viewModelScope 中更新文件，再通过 status 通知 */
    operator fun invoke() {
        viewModel.viewModelScope.launch {
            UpdateFileStatusTask(viewModel, photoDaoBean, keyEvent)()
        }
    }
}

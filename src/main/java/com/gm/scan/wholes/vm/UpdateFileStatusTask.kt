/*
 * Saves the file record through the repository and publishes keyEvent on status only after that
 * save returns; if the save throws, status is not updated.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.dao.FileDaoBean

internal class UpdateFileStatusTask(
    private val viewModel: FastCameraViewModel,
    private val photoDaoBean: FileDaoBean,
    private val keyEvent: String,
) {
    /** 写库 → 通知 UI */
    suspend operator fun invoke() {
        viewModel.cameraRepository.updateFile(photoDaoBean)
        viewModel.status.value =
            keyEvent
    }
}

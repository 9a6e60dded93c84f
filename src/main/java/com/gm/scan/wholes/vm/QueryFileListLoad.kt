/*
 * Waits for the repository's file list query and stores it in fileList.
 */
package com.gm.scan.wholes.vm

class QueryFileListLoad(private val viewModel: FastCameraViewModel) {

    suspend fun run() {
        viewModel.fileList.value = viewModel.cameraRepository.queryFileList()
    }
}

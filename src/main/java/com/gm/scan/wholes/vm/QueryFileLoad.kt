/*
 * Fetches the file with this id and stores it in fileBean.
 */
package com.gm.scan.wholes.vm

class QueryFileLoad(private val viewModel: FastCameraViewModel, private val id: Int) {

    suspend fun run() {
        viewModel.fileBean.value = viewModel.cameraRepository.queryFile(id)
    }
}

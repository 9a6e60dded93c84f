package com.gm.scan.wholes.vm

/** The business licence request of [FastCameraViewModelBusinessLicense1]; the caller picks the dispatcher. */
class FastCameraViewModelBusinessLicense1Result1(private val task: FastCameraViewModelBusinessLicense1) {
    suspend fun run() = task.viewModel.cameraRepository.businessLicense(task.accessToken, task.body)
}

/*
 * Makes one suspend call to the camera repository with the token and body that its
 * BusinessLicenseTask holds.
 */
package com.gm.scan.wholes.vm

/** The business licence request of [BusinessLicenseTask]; the caller picks the dispatcher. */
class BusinessLicenseResultTask(private val task: BusinessLicenseTask) {
    suspend fun run() = task.viewModel.cameraRepository.businessLicense(task.accessToken, task.body)
}

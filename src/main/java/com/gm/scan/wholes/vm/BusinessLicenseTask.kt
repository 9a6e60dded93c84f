/*
 * Fetches business licence data for FastCameraViewModel. BusinessLicenseResultTask makes the
 * repository call on IO, and a success lands in businessLicenseData. The fields are public so that
 * the result task can read them.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.base.QSMResultData
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BusinessLicenseTask(
    val viewModel: FastCameraViewModel,
    val accessToken: String,
    val body: HashMap<String, Any>
) {
    suspend fun run() {
        // Runs the request on the IO dispatcher. Resumes on the caller's context, which must be
        // main because setting value needs it.
        val res = withContext(Dispatchers.IO) {
            BusinessLicenseResultTask(
                this@BusinessLicenseTask
            ).run()
        }
        // Only success updates the LiveData; failures keep observers' previous value.
        if (res is QSMResultData.Success) {
            viewModel.businessLicenseData.value = res.data
        }

    }
}

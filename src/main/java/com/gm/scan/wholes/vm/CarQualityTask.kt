/*
 * Fetches car quality data through the view model's cameraRepository and stores a success in
 * carQualityData. It must be run from a coroutine on the main thread.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.base.QSMResultData
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CarQualityTask(
    private val viewModel: FastCameraViewModel,
    private val accessToken: String,
    private val body: HashMap<String, Any>
) {
    suspend fun run() {
        // Network call runs on IO. run() must resume on main, since value is set afterwards.
        val res = withContext(Dispatchers.IO) {
            viewModel.cameraRepository.carQuality(accessToken, body)
        }
        // Non-success results are ignored.
        if (res is QSMResultData.Success) {
            viewModel.carQualityData.value = res.data
        }
    }
}

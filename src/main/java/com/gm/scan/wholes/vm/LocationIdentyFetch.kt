/*
 * Runs the repository's locationIdenty call on the IO dispatcher with the given token and body,
 * then publishes the result only when it is a success.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.base.QSMResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

class LocationIdentyFetch(
    private val viewModel: FastCameraViewModel,
    private val accessToken: String,
    private val body: HashMap<String, Any>
) {

    suspend fun run() {
        val data = withContext(Dispatchers.IO) {
            viewModel.cameraRepository.locationIdenty(
                accessToken,
                body
            )
        }
        // Other results are dropped, so locationIdentyData keeps its previous value.
        if (data is QSMResultData.Success) {
            viewModel.locationIdentyData.value = data.data
        }
    }

}

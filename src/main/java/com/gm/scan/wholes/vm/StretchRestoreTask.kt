package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.base.QSMResultData

import java.util.HashMap

import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

internal class StretchRestoreTask(
    private val viewModel: FastCameraViewModel,
    private val accessToken: String,
    private val body: HashMap<*, *>,
) {
    /** 请求拉伸还原；成功时把返回 Data 写进 [FastCameraViewModel.GXStretchRestoreData] */
    suspend operator fun invoke() {
        // The request runs inside withContext on Dispatchers.IO, and invoke() suspends until it
        // finishes.
        val resultData =
            withContext(Dispatchers.IO) { viewModel.cameraRepository.stretchRestore(accessToken, body) }
        if (resultData is QSMResultData.Success) {
            // Only a Success result updates the LiveData; any other result is dropped.
            viewModel.GXStretchRestoreData.value =
                resultData.data
        }
    }
}

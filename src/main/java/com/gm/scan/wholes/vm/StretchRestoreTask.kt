package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.base.QSMResultData

import java.util.HashMap

import kotlinx.coroutines.withContext

import u42du42eu42bu42eu42eu42bu42du42bu42eu42b.u42cu42eu42bu42eu42cu42a.u42du42au42cu42a

internal class StretchRestoreTask(
    private val viewModel: FastCameraViewModel,
    private val accessToken: String,
    private val body: HashMap<*, *>,
) {
    /** 请求拉伸还原；成功时把返回 Data 写进 [FastCameraViewModel.getGXStretchRestoreData] */
    suspend operator fun invoke() {
        // The request runs inside withContext on the context that call returns, and invoke()
        // suspends until it finishes.
        val resultData =
            withContext(u42du42au42cu42a.ЫЪЭЭЬЬЮЫЫЭ()) { viewModel.stretchRestoreResult(accessToken, body) }
        if (resultData is QSMResultData.Success) {
            // Only a Success result updates the LiveData; any other result is dropped.
            viewModel.getGXStretchRestoreData().value =
                resultData.data
        }
    }
}

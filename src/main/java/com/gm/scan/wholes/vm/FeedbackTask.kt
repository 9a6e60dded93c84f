/*
 * Runs the feedback request on the IO dispatcher, then resumes in the caller's context and stores
 * a successful result's data in the view model's feedback LiveData.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.bean.base.QSMResultData

import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

internal class FeedbackTask(
    private val viewModel: FastFeedbackViewModelSup,
    private val beanSup: QSMSupFeedbackBean,
) {
    /** 提交反馈；成功时把返回 Data 写进 [FastFeedbackViewModelSup.feedback] */
    suspend fun invokeSuspend() {
        val resultData =
            withContext(Dispatchers.IO) { FeedbackResultTask(viewModel, beanSup).invokeSuspend() }
        // Any result other than Success is dropped, so feedback keeps its previous value.
        if (resultData is QSMResultData.Success) {
            viewModel.feedback.value = resultData.data
        }
    }
}

/*
 * Passes the bean to the view model's repository feedback call and returns that result unchanged.
 */
package com.gm.scan.wholes.vm

import com.gm.scan.wholes.bean.QSMSupFeedbackBean

internal class FeedbackResultTask(
    private val viewModel: FastFeedbackViewModelSup,
    private val beanSup: QSMSupFeedbackBean,
) {
    suspend fun invokeSuspend() = viewModel.feedbackRepository.feedback(beanSup)
}

/*
 * Holds the feedback text for observers and starts a feedback submission through the base class's
 * launchUI, returning its Job; on success the launched task writes the server's returned string
 * into feedback.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.MutableLiveData

import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.repository.QSMFeedbackRepository
import com.gm.scan.wholes.vm.base.FastBaseViewModel

import kotlinx.coroutines.Job

class FastFeedbackViewModelSup(
    val feedbackRepository: QSMFeedbackRepository,
) : FastBaseViewModel() {
    val feedback: MutableLiveData<String> =
        MutableLiveData<String>()

    fun getFeedback(beanSup: QSMSupFeedbackBean): Job {
        return this.launchUI { FeedbackTask(this@FastFeedbackViewModelSup, beanSup).invokeSuspend() }
    }
}

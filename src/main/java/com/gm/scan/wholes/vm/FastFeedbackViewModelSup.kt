package com.gm.scan.wholes.vm

import androidx.lifecycle.MutableLiveData

import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.repository.QSMFeedbackRepository
import com.gm.scan.wholes.vm.base.FastBaseViewModel

import u42du42eu42bu42eu42eu42bu42du42bu42eu42b.u42cu42eu42bu42eu42cu42a.u42bu42du42cu42c

class FastFeedbackViewModelSup(
    val feedbackRepository: QSMFeedbackRepository,
) : FastBaseViewModel() {
    /**
     * Holds the Data of the last successful feedback; failed requests leave it unchanged.
     */
    val feedback: MutableLiveData<String> =
        MutableLiveData<String>()

    /**
     * Returns whatever launchUI returns for the launched request.
     */
    fun getFeedback(beanSup: QSMSupFeedbackBean): u42bu42du42cu42c {
        return this.launchUI { FeedbackTask(this@FastFeedbackViewModelSup, beanSup).invokeSuspend() }
    }
}

/*
 * Builds the app's two view models, each with a new repository, and throws for any other class.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gm.scan.wholes.repository.CameraRepositor
import com.gm.scan.wholes.repository.QSMFeedbackRepository

/** Screens get their view models with ViewModelProvider(owner, QSMViewModelFactory())[X::class.java]. */
class QSMViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        FastCameraViewModel::class.java -> FastCameraViewModel(CameraRepositor())
        FastFeedbackViewModelSup::class.java -> FastFeedbackViewModelSup(QSMFeedbackRepository())
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    } as T
}

/*
 * Base for the view models, giving them a launcher that logs a failed request instead of letting
 * it crash the app.
 */
package com.gm.scan.wholes.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gm.scan.wholes.util.FastLogUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class FastBaseViewModel : ViewModel() {

    /**
     * Runs block in viewModelScope on the main thread. An exception it throws is logged, so the
     * LiveData it would have set keep their values.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            // CancellationException is rethrown so a cancelled coroutine ends as cancelled, as
            // when viewModelScope is cleared; catching it would make cancellation look like a
            // logged failure.
            if (e is CancellationException) throw e
            FastLogUtils.e("request failed: $e")
        }
    }
}

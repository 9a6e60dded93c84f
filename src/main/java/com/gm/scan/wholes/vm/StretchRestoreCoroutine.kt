/*
 * Runs StretchRestoreResultCoroutine on the IO dispatcher, which passes this object's token and
 * body to the repository's stretchRestore call, then publishes only a Success payload to
 * GXStretchRestoreData.
 */
package com.gm.scan.wholes.vm

import androidx.lifecycle.MutableLiveData

import com.gm.scan.wholes.bean.base.QSMResultData

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the stretch restore request on a background dispatcher and publishes a successful result.
 */
class StretchRestoreCoroutine(val viewModel: FastCameraViewModel, val accessToken: String, val body: HashMap<String, Any>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val restoreRequest = StretchRestoreResultCoroutine(this)
        // A null or non-Success result leaves GXStretchRestoreData unchanged, and the assignment
        // happens only after withContext resumes on the caller's context.
        val data = withContext(Dispatchers.IO, restoreRequest) as QSMResultData<*>?
        //调用成功
        if (data is QSMResultData.Success<*>) {
            @Suppress("UNCHECKED_CAST")
            (this.viewModel.GXStretchRestoreData as MutableLiveData<Any?>).value = data.data
        }
    }
}

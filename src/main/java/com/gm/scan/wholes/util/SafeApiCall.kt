/*
 * Wraps a suspending remote call so that a failure comes back as a value instead of an exception.
 */
package com.gm.scan.wholes.util

import com.gm.scan.wholes.bean.base.QSMResultData

/** Runs a remote call; an exception it throws comes back as [QSMResultData.Error]. */
suspend fun <T> safeApiCall(call: suspend () -> QSMResultData<T>): QSMResultData<T> = try {
    call()
} catch (e: Exception) {
    QSMResultData.Error(e)
}

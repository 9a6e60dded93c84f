/*
 * Error-level logging to logcat, under the fixed tag FastLog or under a tag that the caller
 * chooses.
 */
package com.gm.scan.wholes.util

import android.util.Log

object FastLogUtils {
    private const val TAG = "FastLog"

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun eTag(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}

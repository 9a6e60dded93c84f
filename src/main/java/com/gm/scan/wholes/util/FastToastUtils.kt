/*
 * Shows toasts through the application context, so no Activity is needed, but calls must come from
 * the main thread.
 */
package com.gm.scan.wholes.util

import android.widget.Toast
import com.gm.scan.wholes.app.QSMMyApplication

object FastToastUtils {
    @JvmStatic
    fun showLong(msg: String?) {
        Toast.makeText(QSMMyApplication.CONTEXT, msg, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showShort(msg: String?) {
        Toast.makeText(QSMMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }
}

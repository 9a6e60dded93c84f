/*
 * Wraps a view's click listener so that taps closer than one second after the last accepted tap
 * are dropped.
 */
package com.gm.scan.wholes.util

import android.view.View

object FastRxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    /** Passes one click per second, so a double tap runs the action once. */
    @JvmStatic
    fun doubleClick(view: View, onEvent: OnEvent) {
        // last lives in this closure, so each call gets its own timer. Taps at 0, 400 and 1200 ms
        // run the action at 0 and at 1200.
        var last = 0L
        view.setOnClickListener {
            val now = android.os.SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= 1000) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}

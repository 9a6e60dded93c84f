/*
 * Adjusts a screen that draws under the status bar: it makes room for the bar's height and sets
 * the colour of its icons.
 */
package com.gm.scan.wholes.util

import android.app.Activity
import android.view.View

object FastStatusBarUtil {

    /** Pads the top of view by the status bar height, for screens drawn under the status bar. */
    @JvmStatic
    fun setPaddingSmart(activity: Activity, view: View) {
        val res = activity.resources
        // The height comes from the platform's own dimen resource; when it is not found, id is 0
        // and nothing is added.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        // The height is added to the existing top padding rather than replacing it, so each call
        // pads again.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons when dark is true, light ones otherwise. */
    @JvmStatic
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the LIGHT_STATUS_BAR bit changes; the other visibility flags are kept.
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

/*
 * A PopupWindow preset: the constructor's last argument makes it focusable, and it gets a solid
 * background and closes when touched outside.
 */
package com.gm.scan.wholes.ui.calculator

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

/** A focusable popup on a white background, closed by back or a tap outside. */
class CommonPoPWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height, true) {
    init {
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        isOutsideTouchable = true
    }
}

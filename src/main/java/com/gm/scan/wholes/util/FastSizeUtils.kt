/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives
 * 28.
 */
package com.gm.scan.wholes.util

import com.gm.scan.wholes.app.QSMMyApplication

object FastSizeUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * QSMMyApplication.CONTEXT.resources.displayMetrics.density + 0.5f).toInt()
}

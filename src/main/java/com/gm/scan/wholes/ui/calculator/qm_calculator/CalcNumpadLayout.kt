/*
 * Maps each digit to the view id of its key, so code can look up or loop over the digit keys by
 * value.
 */
package com.gm.scan.wholes.ui.calculator.qm_calculator

import com.gm.scan.wholes.R

/** The calculators' number pad: buttonIds[i] is the key of digit i. */
enum class CalcNumpadLayout(val buttonIds: IntArray) {
    CALCULATOR(
        intArrayOf(
            R.id.calc_btn_0, R.id.calc_btn_1, R.id.calc_btn_2, R.id.calc_btn_3, R.id.calc_btn_4,
            R.id.calc_btn_5, R.id.calc_btn_6, R.id.calc_btn_7, R.id.calc_btn_8, R.id.calc_btn_9
        )
    )
}

/*
 * Focus, cursor and selection work as in any EditText; only the soft keyboard that would open when
 * the field gains focus is turned off.
 */
package com.gm.scan.wholes.ui.calculator

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The calculator's display: filled by the keypad, so it never opens the soft keyboard. */
class CaEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        showSoftInputOnFocus = false
    }
}

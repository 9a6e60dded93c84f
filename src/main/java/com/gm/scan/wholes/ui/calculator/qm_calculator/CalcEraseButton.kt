package com.gm.scan.wholes.ui.calculator.qm_calculator

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The erase key: takes back the last character typed. */
class CalcEraseButton(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

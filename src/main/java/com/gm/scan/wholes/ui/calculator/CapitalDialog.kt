/*
 * Turns the numeric amount passed in as capitalStr into Chinese uppercase money text, shows it in
 * tv_result, and offers buttons to copy that text or close. All the work runs once, in initView
 * from onCreate: the string is split at its dot, cut to two decimal places and checked for zero
 * amounts. It is then passed to MoneyUtil.toChinese, with or without the 整 suffix.
 */
package com.gm.scan.wholes.ui.calculator

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.gm.scan.wholes.R

/**
 * capitalStr is a var because a trailing dot is rewritten in place before parsing.
 */
class CapitalDialog(val activity: Activity, var capitalStr: String) : Dialog(activity, R.style.UpdateDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_capital)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            // Copies whatever tv_result currently shows, so it relies on initView having already
            // filled that view.
            CopyUtils.toCopy(findViewById<TextView>(R.id.tv_result).text.toString())
            dismiss()
        }
        var integerPart = ""
        var decimalPart = ""
        var amount = ""
        // Split into integer and decimal parts, keeping at most two decimal places
        if (capitalStr.indexOf(".") > 0) {
            // Only a dot after the first character counts here; a leading dot, as in ".5", goes to
            // the else branch and the whole string is kept as integerPart.
            integerPart = capitalStr.substring(0, capitalStr.indexOf("."))
            decimalPart = capitalStr.substring(capitalStr.indexOf(".") + 1)
            // A trailing dot such as "12." is read as "12.0".
            if (decimalPart.isEmpty()) {
                capitalStr = "$integerPart.0"
            }
            decimalPart = capitalStr.substring(capitalStr.indexOf(".") + 1)

            if (!TextUtils.isEmpty(decimalPart)) {
                if (decimalPart.length > 2) {
                    // Extra places are cut, not rounded: "12.345" gives amount "12.34".
                    amount = integerPart + "." + decimalPart.substring(0, 2)
                } else {
                    amount = integerPart + "." + decimalPart
                }
            } else {
                amount = integerPart + "." + decimalPart
            }
        } else {
            integerPart = capitalStr
            amount = integerPart
        }

        // Zero amounts short-circuit to 零元整 before MoneyUtil is called.
        if (capitalStr != "0") {
            if (integerPart == "0") {
                if (decimalPart.isEmpty()) {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                } else if (decimalPart.length == 1) {
                    if (decimalPart.substring(0, 1) == "0") {
                        findViewById<TextView>(R.id.tv_result).text = "零元整"
                        return
                    }
                } else if (decimalPart.length >= 2) {
                    // Only the first two decimals matter, matching the truncation above, so
                    // "0.001" also yields 零元整.
                    if (decimalPart.substring(0, 2) == "00") {
                        findViewById<TextView>(R.id.tv_result).text = "零元整"
                        return
                    }
                }
            }
            // An empty decimalPart here means there was no dot, so the whole amount gets 整. A
            // fraction leaves the suffix off.
            if (TextUtils.isEmpty(decimalPart)) {
                if (integerPart == "0") {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                } else
                    findViewById<TextView>(R.id.tv_result).text = MoneyUtil.toChinese(amount) + "整"
            } else {
                // With a fraction, "12." becomes amount "12.0" and is converted without 整.
                findViewById<TextView>(R.id.tv_result).text = MoneyUtil.toChinese(amount)
            }
        } else {
            findViewById<TextView>(R.id.tv_result).text = "零元整"
        }
    }

}

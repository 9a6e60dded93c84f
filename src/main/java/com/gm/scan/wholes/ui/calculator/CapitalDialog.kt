package com.gm.scan.wholes.ui.calculator

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.gm.scan.wholes.R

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
            CopyUtils.toCopy(findViewById<TextView>(R.id.tv_result).text.toString())
            dismiss()
        }
        var s1 = ""
        var s2 = ""
        var s3 = ""
        // Split into integer and decimal parts, keeping at most two decimal places
        if (capitalStr.indexOf(".") > 0) {
            s1 = capitalStr.substring(0, capitalStr.indexOf("."))
            s2 = capitalStr.substring(capitalStr.indexOf(".") + 1)
            // A trailing dot such as "12." is read as "12.0".
            if (s2.isEmpty()) {
                capitalStr = "$s1.0"
            }
            s2 = capitalStr.substring(capitalStr.indexOf(".") + 1)

            if (!TextUtils.isEmpty(s2)) {
                // Extra decimals are cut, not rounded, so "3.14159" becomes "3.14".
                if (s2.length > 2) {
                    s3 = s1 + "." + s2.substring(0, 2)
                } else {
                    s3 = s1 + "." + s2
                }
            } else {
                s3 = s1 + "." + s2
            }
        } else {
            // This branch is reached when there is no dot or a leading dot, so ".5" is passed
            // whole to toChinese.
            s1 = capitalStr
            s3 = s1
        }

        if (capitalStr != "0") {
            // A zero integer part with zero cents shows as zero. "0.001" counts too, since only
            // the first two decimals are checked.
            if (s1 == "0") {
                if (s2.isEmpty()) {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                    return
                } else if (s2.length == 1) {
                    if (s2.substring(0, 1) == "0") {
                        findViewById<TextView>(R.id.tv_result).text = "零元整"
                        return
                    }
                } else if (s2.length >= 2) {
                    if (s2.substring(0, 2) == "00") {
                        findViewById<TextView>(R.id.tv_result).text = "零元整"
                        return
                    }
                }
            }
            // An empty s2 here means there was no dot, so the whole amount gets 整. A fraction
            // leaves the suffix off.
            if (TextUtils.isEmpty(s2)) {
                if (s1 == "0") {
                    findViewById<TextView>(R.id.tv_result).text = "零元整"
                } else
                    findViewById<TextView>(R.id.tv_result).text = MoneyUtil.toChinese(s3) + "整"
            } else {
                findViewById<TextView>(R.id.tv_result).text = MoneyUtil.toChinese(s3)
            }
        } else {
            findViewById<TextView>(R.id.tv_result).text = "零元整"
        }
    }

}

/*
 * Shows the dialog_angle layout as a cancelable dialog that closes on an outside tap, the back key
 * or the tv_sure button.
 */
package com.gm.scan.wholes.ui.calculator

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.wholes.R

class AngleChangeDialog(val activity: Activity) : Dialog(activity, R.style.UpdateDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_angle)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The only button just closes the dialog.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
        }
    }
}

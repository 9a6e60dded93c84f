/*
 * A one-button message dialog; it keeps the default cancelable setting, so the back key closes it
 * as well.
 */
package com.gm.scan.wholes.ui.huoshan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.wholes.R

/** Tells that making the picture failed; its button closes it. */
class ZMRXMHFailDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zm_dialog_fail)
        findViewById<TextView>(R.id.tv_fail_sure).setOnClickListener { dismiss() }
    }
}

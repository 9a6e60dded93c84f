/*
 * A plain loading dialog that its owner must dismiss, since setCancelable(false) makes it ignore
 * the back key and outside touches.
 */
package com.gm.scan.wholes.ui.huoshan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.gm.scan.wholes.R

/** Shown while a picture is being made; it cannot be cancelled, the screen dismisses it. */
class ZMLoadingDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zm_dialog_loading)
        setCancelable(false)
    }
}

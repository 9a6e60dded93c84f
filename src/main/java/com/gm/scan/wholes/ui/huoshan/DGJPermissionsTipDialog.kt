/*
 * Shows a one-message dialog that names the refused permission. Its cancel button only closes the
 * dialog, and its sure button closes it and then calls the listener set through
 * setOnSelectButtonListener.
 */
package com.gm.scan.wholes.ui.huoshan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.gm.scan.wholes.R

/** Explains a refused permission (type 2: storage, otherwise the camera); sure leads to the settings. */
class DGJPermissionsTipDialog(context: Context, private val type: Int) : Dialog(context) {

    interface OnSelectQuitListener {
        fun sure()
    }

    /**
     * Stays null when no listener was set; sure then just closes the dialog.
     */
    private var listener: OnSelectQuitListener? = null

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dgj_dialog_permissions_tip)
        // Every type other than 2 names the camera, so 0 and 1 both read as camera.
        val what = if (type == 2) "存储" else "相机"
        findViewById<TextView>(R.id.tv_permissions_tip_message).text = "需要${what}权限才能使用此功能，请在设置中开启"
        findViewById<TextView>(R.id.tv_permissions_tip_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_permissions_tip_sure).setOnClickListener {
            dismiss()
            listener?.sure()
        }
    }
}

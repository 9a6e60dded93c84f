/*
 * Asks the user to confirm deleting history, with cancel and confirm buttons that both go through
 * the dialog's own onClick. The caller registers a Linstener via setSureListener. Only the confirm
 * button invokes it, and the dialog then closes either way.
 */
package com.gm.scan.wholes.ui.calculator

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gm.scan.wholes.R

class DeleteHistoryDialog(val activity: Activity) : Dialog(activity, R.style.UpdateDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_history)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

    /**
     * Stays null until setSureListener is called; confirming without one just dismisses.
     */
    private var mLinstener: Linstener? = null
    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
    }

    fun setSureListener(linstener: Linstener?) {
        mLinstener = linstener
    }

    interface Linstener {
        fun onClick()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_sure -> {
                // Called before dismiss, so the caller acts while the dialog is still showing.
                mLinstener?.onClick()
                dismiss()
            }
        }
    }

}

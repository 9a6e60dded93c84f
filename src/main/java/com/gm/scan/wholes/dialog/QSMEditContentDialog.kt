/*
 * Builds its views in onCreate from the title and hint given at construction, and reads the
 * EditText only when confirm is pressed. The listener sits in a field that the click reads at
 * click time, so it can be set before or after show(), and setting it again replaces it.
 */
package com.gm.scan.wholes.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.gm.scan.wholes.R

/**
 * Asks for a line of text under a title (the hint says what); confirm hands the text, possibly
 * empty, to the confirm listener.
 */
class QSMEditContentDialog(context: Context, private val dialogTitle: String, private val hint: String) :
    Dialog(context) {

    interface OnClickListen {
        fun onClickConfrim(content: String)
    }

    private var confirmListen: OnClickListen? = null

    fun setConfirmListen(listen: OnClickListen) {
        confirmListen = listen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.qsm_dialog_edit_content)
        findViewById<TextView>(R.id.tv_edit_title).text = dialogTitle
        val etContent = findViewById<EditText>(R.id.et_content)
        etContent.hint = hint
        findViewById<View>(R.id.tv_edit_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_edit_confirm).setOnClickListener {
            dismiss()
            // The text is passed as typed, untrimmed, and the field is not cleared, so a reused
            // dialog still shows the previous entry.
            confirmListen?.onClickConfrim(etContent.text.toString())
        }
    }
}

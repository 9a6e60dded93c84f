/*
 * A plain Dialog whose views are looked up in onCreate. Until then tvTitle and tvType are null, so
 * the title and type setters only store the text, and onCreate copies the stored values into the
 * views. Both buttons dismiss the dialog, and confirm then calls confirmListen if one is set.
 */
package com.gm.scan.wholes.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.gm.scan.wholes.R

/**
 * A tip with a title, a message (type) and a confirm button; the cancel button shows when
 * showCancel is true. Setting title or type on the open dialog updates its text.
 */
class QSMCommonTipDialog(context: Context, title: String, type: String, private val showCancel: Boolean) :
    Dialog(context) {

    interface OnClickListen {
        fun onClickConfrim()
    }

    /**
     * Public and nullable; with no listener, confirm only closes the dialog.
     */
    var confirmListen: OnClickListen? = null
    private var tvTitle: TextView? = null
    private var tvType: TextView? = null

    var title: String = title
        set(value) {
            field = value
            tvTitle?.text = value
        }

    var type: String = type
        set(value) {
            field = value
            tvType?.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.qsm_dialog_common_tip)
        tvTitle = findViewById<TextView>(R.id.tv_tip_title).apply { text = title }
        tvType = findViewById<TextView>(R.id.tv_tip_content).apply { text = type }
        findViewById<View>(R.id.tv_tip_cancel).apply {
            // GONE rather than INVISIBLE, so the hidden cancel button takes no room in the layout.
            visibility = if (showCancel) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
        findViewById<View>(R.id.tv_tip_confirm).setOnClickListener {
            dismiss()
            confirmListen?.onClickConfrim()
        }
    }
}

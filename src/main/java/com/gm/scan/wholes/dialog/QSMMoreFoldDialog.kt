/*
 * DialogFragment that keeps title and fileDaoBeans in fields and paints them through
 * showContent(). showContent() does nothing until the view exists: onViewCreated calls it once the
 * layout is inflated, and setContent() calls it again for a dialog already on screen. The width of
 * the layout root is saved at inflation and applied to the window in onStart, once the dialog
 * window exists. The listener receives only the option numbers 0 and 2.
 */
package com.gm.scan.wholes.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragmentFileListTypeB
import com.google.gson.Gson

/**
 * The options of a document row: its title and, for a folder, its files (fileDaoBeans JSON);
 * rename reports option 0 and delete option 2 to onSelectSaveListener.
 */
class QSMMoreFoldDialog(context: Context, private var title: String?, private var fileDaoBeans: String?) :
    DialogFragment() {

    interface OnSelectSaveListener {
        fun save(option: Int)
    }

    var onSelectSaveListener: OnSelectSaveListener? = null

    /** The layout root's width, which inflating without a parent would lose. */
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * The FrameLayout only supplies layout params; the view is not attached to it, and container
     * is not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qsm_dialog_more_fold, FrameLayout(inflater.context), false).also { width = it.layoutParams.width }

    override fun onStart() {
        super.onStart()
        // The height is WRAP_CONTENT, so the length of the file list sets the dialog's height.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_more_rename).setOnClickListener { onSelectSaveListener?.save(0) }
        view.findViewById<View>(R.id.tv_more_delete).setOnClickListener { onSelectSaveListener?.save(2) }
        showContent()
    }

    /** Shows this row's title and files on the dialog. */
    fun setContent(title: String?, fileDaoBeans: String?) {
        this.title = title
        this.fileDaoBeans = fileDaoBeans
        showContent()
    }

    private fun showContent() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_more_title).text = title
        // QSMMineDocumentFragmentFileListTypeB supplies the list type for Gson. For example,
        // [{"title":"A"},{"title":"B"}] shows A and B on two lines, an entry without a title gives
        // a blank line, and null JSON gives null files and so an empty text.
        val files: List<FileDaoBean?>? = Gson().fromJson(fileDaoBeans, QSMMineDocumentFragmentFileListTypeB().type)
        view.findViewById<TextView>(R.id.tv_more_files).text = files?.joinToString("\n") { it?.title ?: "" }
    }
}

/*
 * Reacts to two child views of a document-list row. The more icon opens the shared folder-options
 * dialog, bound to the clicked row through a new select-save listener. The row body changes the
 * row's selection, counts the selected entries that are not folders, and switches the fragment's
 * toolbars between normal mode and selection mode from that count. All view lookups go through
 * fragment.view!!, so they throw if the fragment has no view.
 */
package com.gm.scan.wholes.ui.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.dialog.QSMMoreFoldDialog

/**
 * Handles child-view clicks in the document list. Every entry in the adapter's list is cast to
 * FileDaoBean, so the list must hold only that type.
 */
class QSMMineDocumentFragmentItemChildClickListener(val fragment: QSMMineDocumentFragment) :
    OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        if (view.id == R.id.iv_fold_more) {
            // The dialog is built once with the first clicked row's data and then kept on the
            // fragment for reuse on later clicks.
            if (fragment.moreFoldDialog == null) {
                fragment.moreFoldDialog = QSMMoreFoldDialog(
                    fragment.requireActivity(),
                    (adapter.data[position] as FileDaoBean).title,
                    (adapter.data[position] as FileDaoBean).fileDaoBeans
                )
            }
            // The listener is replaced on every click so that its position and adapter always
            // refer to the row just tapped.
            fragment.moreFoldDialog!!.onSelectSaveListener =
                QSMMineDocumentFragmentSelectSaveListener(this, position, adapter)
            fragment.moreFoldDialog!!.showNow(fragment.childFragmentManager, "moreFoldDialog")
            // setContent runs on every click after showNow, so a reused dialog shows this row's
            // title and children rather than those it was built with.
            fragment.moreFoldDialog!!.setContent(
                (adapter.data[position] as FileDaoBean).title,
                (adapter.data[position] as FileDaoBean).fileDaoBeans
            )
        }

        if (view.id == R.id.ll_item) {
            fragment.mAdapter.updateItems(position)
            // Count selected entries that are files, not folders
            var count = 0
            for (i in 0 until adapter.data.size) {
                if ((adapter.data[i] as FileDaoBean).isChoose) {
                    if (!(adapter.data[i] as FileDaoBean).isFolder) {
                        count++
                    }

                }
            }
            // Rename applies to one file only: a count of 2 or more hides it, and a count of 0 or
            // 1 shows it.
            if (count >= 2) {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.GONE
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.VISIBLE
            }
            // Folders are not counted, so a selection made up only of folders gives 0 and exits
            // selection mode. In both branches the search bar stays hidden; only the bottom
            // actions, ly_top and ly_top_file swap.
            if (count == 0) {
                fragment.view!!
                    .findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE

                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.GONE
            } else {
                fragment.view!!
                    .findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.VISIBLE

                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.VISIBLE

            }

        }

    }
}

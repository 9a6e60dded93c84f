/*
 * Receives the option picked in the folder-options dialog for one row. Option 0 renames the folder
 * at that position, and option 2 asks for delete confirmation through the fragment's shared tip
 * dialog.
 */
package com.gm.scan.wholes.ui.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gm.scan.wholes.dialog.QSMCommonTipDialog
import com.gm.scan.wholes.dialog.QSMMoreFoldDialog

class QSMMineDocumentFragmentSelectSaveListener(
    val outer: QSMMineDocumentFragmentItemChildClickListener,
    val position: Int,
    val adapter: BaseQuickAdapter<*, *>
) : QSMMoreFoldDialog.OnSelectSaveListener {
    override fun save(option: Int) {
        // Options other than 0 and 2 do nothing.
        when (option) {
            0 -> {
                outer.fragment.reName(position, "renmae_fold")
            }
            2 -> {
                // The tip dialog is created once and kept on the fragment; later deletes reuse it.
                if (outer.fragment.commonTipDialog == null) {
                    outer.fragment.commonTipDialog = QSMCommonTipDialog(
                        outer.fragment.requireActivity(), "温馨提示", "确定删除该文件夹吗？",true
                    )
                }

                // The confirm listener is rebound on every call so that a reused dialog deletes
                // this row and not an earlier one.
                outer.fragment.commonTipDialog!!.confirmListen =
                    QSMMineDocumentFragmentClickConfirmListener(this)
                outer.fragment.commonTipDialog!!.show()
                // Type and title are set on every show, so a dialog reused from elsewhere still
                // carries the delete-folder text.
                outer.fragment.commonTipDialog!!.type = "确定删除该文件夹吗？"
                outer.fragment.commonTipDialog!!.title = "温馨提示"

            }
        }

    }
}

/*
 * Handles confirmation of the delete-folder prompt. The fragment is reached through the
 * select-save listener and then the item-child listener. At level 0 the whole folder entry in
 * datas is deleted through the view model. At level 1 the chosen child is dropped from childDatas,
 * and the remaining children are written back as JSON into the parent entry at fragment.positon
 * before that entry is updated. A status observer then waits for either completion string, closes
 * the progress dialog, refreshes the adapter, and detaches itself so it handles one completion
 * only.
 */
package com.gm.scan.wholes.ui.mine

import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.gm.scan.wholes.dialog.QSMCommonTipDialog
import com.gm.scan.wholes.ext.loadInter

class QSMMineDocumentFragmentClickConfirmListener(private val outer: QSMMineDocumentFragmentSelectSaveListener) :
    QSMCommonTipDialog.OnClickListen {
    override fun onClickConfrim() {
        loadInter(outer.outer.fragment.requireActivity()) {
            // Close the options dialog first so that only the progress dialog stays on screen
            // while the view model works.
            outer.outer.fragment.moreFoldDialog?.dismiss()

            outer.outer.fragment.showProgressDialog()
            if (outer.outer.fragment.level==0){
                outer.outer.fragment.mViewModel.deleteFile(outer.outer.fragment.datas[outer.position], "complate_delete_fold")
            }else if (outer.outer.fragment.level==1){
                val gson = Gson()
                // Here position indexes childDatas, not datas, and removing the child before
                // serializing means the saved JSON holds only the remaining children.
                outer.outer.fragment.childDatas.removeAt(outer.position)
                outer.outer.fragment.datas[outer.outer.fragment.positon].fileDaoBeans =
                    gson.toJson(outer.outer.fragment.childDatas)

                outer.outer.fragment.mViewModel.updateFile(outer.outer.fragment.datas[outer.outer.fragment.positon],"complate_udapte_fold")



            }


            // The observer is registered after the request is sent, and LiveData hands a new
            // active observer its current value, so a completion already set is still received.
            outer.outer.fragment.mViewModel.status.observe(  outer.outer.fragment,
                Observer {
                    if(it!=null){

                        if (it == "complate_delete_fold" || it == "complate_udapte_fold") {
                            if (  outer.outer.fragment.progressDialog != null){
                                outer.outer.fragment.progressDialog?.dismiss()
                            }
                            if (outer.outer.fragment.level==0){
                                // Only at level 0 is the row removed here, because at level 1 the
                                // child was already taken out of childDatas before the update.
                                outer.outer.fragment.datas.removeAt(outer.position)
                            }

                            outer.adapter.notifyDataSetChanged()
                            // Each confirm's observer handles one completion only, and a later
                            // confirm's observer must not take this status as its own.
                            outer.outer.fragment.mViewModel.status.removeObservers(outer.outer.fragment)
                            outer.outer.fragment.mViewModel.status.value = null
                        }
                    }
                })


        }

    }
}

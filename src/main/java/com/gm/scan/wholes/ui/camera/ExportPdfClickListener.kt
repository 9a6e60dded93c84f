/*
 * Opens a QSMTextDCDialog for the current photos when the export button is clicked, inside the
 * activity's loadInter callback. The dialog reports a file path through sure(); a non-empty path
 * gets a success toast and is opened as a PDF through QSMShareFileScan.
 */
package com.gm.scan.wholes.ui.camera

import android.widget.Toast
import com.gm.scan.wholes.dialog.QSMTextDCDialog
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.ui.fastscan.QSMShareFileScan
import com.gm.scan.wholes.util.FastRxUtils
import java.io.File

class ExportPdfClickListener(private val activity : QSMPhotoPreviewActivity): FastRxUtils.OnEvent {
    override fun onEventClick() {
        activity.loadInter {
            activity.photos?.let {
                val cameraTDCDialog = QSMTextDCDialog(activity, System.currentTimeMillis(), it.qrtext)
                cameraTDCDialog.setOnSelectButtonListener (object : QSMTextDCDialog.OnSelectButtonListener {
                    override fun sure(path: String) {
                        // An empty path skips both the toast and opening the PDF.
                        if(path.isNotEmpty()){
                            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
                            //打开文件
                            QSMShareFileScan.openPdfByApp(activity, File(path))
                        }

                    }
                })
                cameraTDCDialog.show()
            }
        }
    }
}

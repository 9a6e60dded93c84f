/*
 * Copies the preview's QR text to the system clipboard as plain text and confirms with a short
 * toast, all run inside the activity's loadInter callback.
 */
package com.gm.scan.wholes.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.util.FastRxUtils

class CopyQrTextClickListener(private val activity : QSMPhotoPreviewActivity): FastRxUtils.OnEvent {
    override fun onEventClick() {
        activity.loadInter {
            // Nothing is copied and no toast appears when photos or its qrtext is null.
            activity.photos?.qrtext?.let {
                val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("Label", it)
                cm.setPrimaryClip(mClipData)
                Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

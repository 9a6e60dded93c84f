/*
 * Opens a saved PDF in another app through a content URI with read permission granted, and shows a
 * short toast when no installed app can view PDFs.
 */
package com.gm.scan.wholes.ui.fastscan

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import com.gm.scan.wholes.util.FastToastUtils
import java.io.File

object QSMShareFileScan {
    /** Hands the PDF to a viewer app through the FileProvider. */
    fun openPdfByApp(activity: Activity, file: File) {
        // The authority is the same one QSMFileUtilSup.captureIntent uses, so both go through one
        // provider.
        val uri = FileProvider.getUriForFile(activity, "com.gm.scan.wholes.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FastToastUtils.showShort("没有可以打开PDF的应用")
        }
    }
}

package com.gm.scan.wholes.ui.fastscan

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** Files the app writes (camera pages, edited pages, exported PDFs), kept in the app's files folder. */
object QSMFileUtilSup {
    /** Without a name, each call gives a new picture file named by the current time. */
    fun getSaveFile(context: Context, fileName: String = System.currentTimeMillis().toString() + ".jpg"): File =
        File(context.filesDir, fileName)

    /** Asks the system camera for a picture written to file, through the app's FileProvider. */
    fun captureIntent(context: Context, file: File): Intent =
        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.gm.scan.wholes.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

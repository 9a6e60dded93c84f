package com.gm.scan.wholes.ui.fastscan

import android.content.Context
import java.io.File

/** Files the app writes (camera pages, edited pages, exported PDFs), kept in the app's files folder. */
object QSMFileUtilSup {
    /** Without a name, each call gives a new picture file named by the current time. */
    fun getSaveFile(context: Context, fileName: String = System.currentTimeMillis().toString() + ".jpg"): File =
        File(context.filesDir, fileName)
}

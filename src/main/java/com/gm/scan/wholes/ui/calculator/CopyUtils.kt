/*
 * Copies a string to the system clipboard through the application-wide context, so callers need no
 * Context of their own. It then confirms the copy with a short toast that repeats the text.
 */
package com.gm.scan.wholes.ui.calculator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.util.FastToastUtils

object CopyUtils {
    /** Puts text on the clipboard and says so. */
    fun toCopy(text: String) {
        val clipboard = QSMMyApplication.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("calculator", text))
        FastToastUtils.showShort("已复制：$text")
    }
}

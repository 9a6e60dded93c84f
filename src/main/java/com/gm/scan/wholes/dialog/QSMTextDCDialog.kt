/*
 * Shows recognised text and, on export, renders it to a PDF synchronously inside the click handler
 * before it calls the listener. writePdf() lays out the whole text once with a StaticLayout, then
 * draws that same layout onto successive pages, each time shifting and clipping the canvas to one
 * page's band.
 */
package com.gm.scan.wholes.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import java.io.FileOutputStream

/**
 * Shows the recognised text; export writes it into an A4 PDF named by time and hands the path to
 * sure() ("" when writing failed).
 */
class QSMTextDCDialog(private val activity: Activity, private val time: Long, private val text: String?) :
    Dialog(activity) {

    interface OnSelectButtonListener {
        fun sure(path: String)
    }

    private var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qsm_dialog_text_dc)
        findViewById<TextView>(R.id.tv_content).text = text
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_export).setOnClickListener {
            dismiss()
            listener?.sure(writePdf())
        }
    }

    private fun writePdf(): String = try {
        val file = QSMFileUtilSup.getSaveFile(activity, "$time.pdf")
        val paint = TextPaint().apply { textSize = 14f; isAntiAlias = true }
        // 515 is the 595-point page width minus two 40-point margins; the multiplier 1.2 adds
        // space between lines.
        val layout = StaticLayout(text ?: "", paint, 515, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false)
        val document = PdfDocument()
        var top = 0
        var number = 1
        // A4 at 72 dpi with 40 pt margins; lines that overflow a page go on to the next one.
        do {
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, number++).create())
            val end = if (top + 762 >= layout.height) layout.height
            else layout.getLineTop(layout.getLineForVertical(top + 762)).coerceAtLeast(top + 1)
            // Moves layout point top to the 40-point margin.
            page.canvas.translate(40f, 40f - top)
            // The clip is in layout coordinates and hides the lines that belong to other pages.
            page.canvas.clipRect(0, top, 515, end)
            layout.draw(page.canvas)
            document.finishPage(page)
            top = end
        } while (top < layout.height)
        FileOutputStream(file).use { document.writeTo(it) }
        document.close()
        file.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/*
 * Stand-in for the OCR SDK's crop widget (com.baidu.ocr.ui.crop.CropView), which is not served here.
 * Shows one picture fitted into the view; crop(rect) returns the part of the picture under a rect
 * given in view coordinates (the FrameOverlayView lying over it).
 */
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val matrix = Matrix()

    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        requestLayout()
        invalidate()
    }

    /** Picture to view: fitted and centred. */
    private fun fit(): Matrix? {
        val b = bitmap ?: return null
        matrix.setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        val m = fit() ?: return
        canvas.drawBitmap(bitmap!!, m, null)
    }

    /** The part of the picture under frame (view coordinates), or null when there is none. */
    fun crop(frame: Rect): Bitmap? {
        val b = bitmap ?: return null
        val inverse = Matrix()
        if (width == 0 || height == 0 || !fit()!!.invert(inverse)) return null
        val r = RectF(frame)
        inverse.mapRect(r)
        val area = Rect()
        r.round(area)
        if (!area.intersect(0, 0, b.width, b.height)) return null
        return Bitmap.createBitmap(b, area.left, area.top, area.width(), area.height())
    }
}

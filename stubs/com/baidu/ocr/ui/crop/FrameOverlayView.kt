/*
 * Stand-in for the OCR SDK's crop frame (com.baidu.ocr.ui.crop.FrameOverlayView), which is not
 * served here. Draws a frame over the CropView beneath it; dragging moves the nearest corner.
 * frameRect is the frame in view coordinates.
 */
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FrameOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val frameRect = Rect()
    private val paint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        frameRect.set(w / 8, h / 8, w - w / 8, h - h / 8)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(frameRect, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt().coerceIn(0, width)
        val y = event.y.toInt().coerceIn(0, height)
        val left = x - frameRect.left < frameRect.right - x
        val top = y - frameRect.top < frameRect.bottom - y
        if (left) frameRect.left = minOf(x, frameRect.right - 1) else frameRect.right = maxOf(x, frameRect.left + 1)
        if (top) frameRect.top = minOf(y, frameRect.bottom - 1) else frameRect.bottom = maxOf(y, frameRect.top + 1)
        invalidate()
        return true
    }
}

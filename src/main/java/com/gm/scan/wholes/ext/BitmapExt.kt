/*
 * Helpers that read a picture's EXIF turn, rotate a bitmap by a given angle and write a bitmap to
 * disk as PNG.
 */
package com.gm.scan.wholes.ext

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

/** The clockwise turn (0, 90, 180 or 270) that the picture at this path's EXIF orientation asks for. */
fun String.readPictureDegree(): Int = try {
    // Flipped and transposed orientations give 0, as does a missing tag; an unreadable file is
    // caught and also gives 0.
    when (ExifInterface(this).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
} catch (e: Exception) {
    0
}

/** A copy turned by degree (clockwise when positive); null stays null. */
fun Bitmap?.rotateBitmap(degree: Int): Bitmap? = this?.let {
    // Turning by 90 or 270 swaps width and height; filter true smooths the pixels, and the source
    // bitmap is not recycled.
    Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(degree.toFloat()) }, true)
}

fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? = bitmap.rotateBitmap(angle)

/** Writes the bitmap as PNG to file; true when it was written. */
fun Bitmap.saveBitmap(file: File): Boolean = try {
    // Creates missing parent folders first, so a new file in a new folder can be written.
    file.parentFile?.mkdirs()
    // compress's result is returned; PNG is lossless and ignores the quality of 100.
    FileOutputStream(file).use { compress(Bitmap.CompressFormat.PNG, 100, it) }
} catch (e: Exception) {
    false
}

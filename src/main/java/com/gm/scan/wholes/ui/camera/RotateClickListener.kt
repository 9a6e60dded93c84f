/*
 * Rotates the page the preview pager currently shows, inside loadInter's block. The page's file is
 * decoded and turned upright by its EXIF angle, then turned by -90 degrees and written as a new
 * PNG in the app's files folder. The new path replaces the old one at the pager's current index,
 * in photos and also in marketPhotos when it exists, and the adapter then redraws only that item.
 */
package com.gm.scan.wholes.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.ext.readPictureDegree
import com.gm.scan.wholes.ext.rotateBitmap
import com.gm.scan.wholes.ext.rotaingImageView
import com.gm.scan.wholes.ext.saveBitmap
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.util.FastRxUtils

class RotateClickListener(private val activity: QSMPhotoPreviewActivity) :
    FastRxUtils.OnEvent {
    override fun onEventClick() {
        activity.loadInter {
            // Does nothing when photos is null or holds no paths.
            if (activity.photos != null && activity.photos!!.paths!!.size > 0) {//图片预览
                // Default options decode the whole picture at full size.
                val options = BitmapFactory.Options()
                var bitmap: Bitmap? = BitmapFactory.decodeFile(
                    activity.photos!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem],
                    options
                )
                // readPictureDegree reads the same path as the decode above, so the angle belongs
                // to the bitmap just read.
                val degree = activity.photos!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem].readPictureDegree()
                // The EXIF rotation is applied first, so the following -90 turn starts from the
                // upright image.
                if (degree != 0) {
                    //旋转图片
                    bitmap = bitmap.rotateBitmap(degree)
                }
                if (bitmap != null) {
                    // Each click turns the current page by -90 degrees and writes the result to a
                    // new file.
                    val rotatedBitmap = rotaingImageView(-90, bitmap)
                    if (rotatedBitmap != null) {
                        // The file name is the current time in milliseconds plus ".png", so each
                        // rotation gets a fresh file.
                        val saveFile =
                            QSMFileUtilSup.getSaveFile(
                                activity,
                                System.currentTimeMillis().toString() + ".png"
                            )
                        if (rotatedBitmap.saveBitmap(saveFile)) {
                            // The rotated bitmap is recycled only after saveBitmap has written it,
                            // because the write needs its pixels; from here on, the page is shown
                            // from the new file.
                            rotatedBitmap.recycle()
                            // As with a crop, marketPhotos (when it exists) gets the rotated page
                            // too, so both lists stay in step.
                            activity.marketPhotos?.paths?.set(
                                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                saveFile.absolutePath
                            )
                            activity.photos!!.paths!!.set(
                                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                                saveFile.absolutePath
                            )
                            // Only the current item is redrawn; the other pages keep their views.
                            activity.mAdapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                        }


                    }

                }

            }
        }
    }

}

/*
 * Handles the crop confirm button of the photo preview. It cuts the overlay frame out of the crop
 * view and writes it to a new PNG named by the current time. It then rewrites the current page's
 * path in photos, and in marketPhotos when present, redraws that page and leaves crop mode. All of
 * this works directly on the preview activity's public fields, views and methods.
 */
package com.gm.scan.wholes.ui.camera

import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.ext.saveBitmap
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.util.FastRxUtils
import androidx.viewpager2.widget.ViewPager2

/**
 * Crops the current page to the overlay frame, saves it as a new PNG and points that page at the
 * new file.
 */
class CropSaveClickListener(private val activity: QSMPhotoPreviewActivity) : FastRxUtils.OnEvent {
    override fun onEventClick() {
        // Nothing is cropped until loadInter invokes this block.
        activity.loadInter {
            val overlayView = activity.findViewById<FrameOverlayView>(R.id.overlay_view)
            val frame = overlayView.frameRect
            val cropView = activity.findViewById<CropView>(R.id.crop_view)
            // crop_view holds the current page, loaded by showCorp(true).
            val bitmap = cropView.crop(frame)
            if (bitmap != null) {//保存裁剪后的图片，并更新预览
                val saveFile =
                    QSMFileUtilSup.getSaveFile(
                        activity,
                        System.currentTimeMillis().toString() + ".png"
                    )
                // Only a successful save recycles the bitmap and swaps paths; on failure the page
                // keeps its old file.
                if (bitmap.saveBitmap(saveFile)) {
                    bitmap.recycle()
                    // When marketPhotos exists, it gets the same index replaced so both lists stay
                    // in step.
                    activity.marketPhotos?.let {
                        // The index is the page shown in the pager, so it matches the page that
                        // was cropped.
                        it.paths!!.set(
                            activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                            saveFile.absolutePath
                        )
                    }
                    // photos and its paths must be loaded by now, or the !! throws.
                    activity.photos!!.paths!!.set(
                        activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem,
                        saveFile.absolutePath
                    )
                    // Only the current page is rebound, which reloads it from the new path.
                    activity.mAdapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                }
                // Crop mode closes whenever the crop produced a bitmap, even if saving failed; a
                // null crop leaves it open.
                activity.showCorp(false)
            }
        }

    }

}

/*
 * Inside loadInter's block, refills copyPhotos with a copy of the current page paths, shows that
 * copy in the preview adapter and then calls the activity's showLeftTwo.
 */
package com.gm.scan.wholes.ui.camera

import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.util.FastRxUtils
import java.util.ArrayList

class TwoSidesClickListener(private val activity: QSMPhotoPreviewActivity) : FastRxUtils.OnEvent {
    override fun onEventClick() {
        activity.loadInter {
            // Copies from marketPhotos when it exists, otherwise from photos, into a new list so
            // that edits to copyPhotos leave the source list unchanged.
            activity.marketPhotos?.let {
                // A new list is built on each click, so a second click starts again from the
                // source paths and not from an edited copy.
                val paths: ArrayList<String> = ArrayList()
                paths.addAll(activity.marketPhotos!!.paths!!)
                activity.copyPhotos!!.paths = paths
            } ?: run {
                val paths: ArrayList<String> = ArrayList()
                paths.addAll(activity.photos!!.paths!!)
                activity.copyPhotos!!.paths = paths
            }
            activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
            activity.showLeftTwo()
        }
    }

}

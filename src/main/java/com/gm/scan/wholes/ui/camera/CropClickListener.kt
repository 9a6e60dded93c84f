/*
 * Handles a crop click by calling showCorp(true) on the preview activity from inside its loadInter
 * callback.
 */
package com.gm.scan.wholes.ui.camera

import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.util.FastRxUtils

class CropClickListener(private val activity : QSMPhotoPreviewActivity): FastRxUtils.OnEvent {

    override fun onEventClick() {
        activity.loadInter {
            activity.showCorp(true)
        }
    }
}

/*
 * Starts seal recognition once a file load reports success. A fresh OCR token is requested, and
 * when it arrives on the main thread the first photo is read and Base64-encoded into the "image"
 * parameter. That parameter goes with the token to the view model's sealIdenty.
 */
package com.gm.scan.wholes.ui.camera

import android.util.Base64
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.util.FastFileUtils
import java.io.File
import fileloader.loader.loader.FileLoadCallback

class SealIdentyLoadCallback(private val activity: QSMPhotoPreviewActivity) :
    FileLoadCallback {
    /**
     * The file argument is not read; the first photo path is encoded.
     */
    override fun onSuccess(file: File) {
        // initOcr gets no InitListener, so only the token callback below runs; when the fetch
        // fails, result is null and no request is sent.
        QSMOcrUtilSup.initOcr(activity, null, object : QSMOcrUtilSup.TokenListener {
            override fun onResult(result: String?) {
                try {
                    val paramsMap: HashMap<String, String> = HashMap()
                    // NO_WRAP keeps the Base64 text on one line, with no line breaks in the
                    // "image" value.
                    val encode = Base64.encode(
                        FastFileUtils.readFileByBytes(activity.photos!!.paths!![0]),
                        Base64.NO_WRAP
                    )
                    // String(encode) decodes the bytes with Kotlin's default UTF-8, which leaves
                    // Base64's ASCII characters unchanged.
                    paramsMap["image"] = String(encode)
                    // A request is sent only for contentType 5 with a non-empty token.
                    if (!result.isNullOrEmpty() && activity.contentType == 5) {//印章识别
                        activity.mViewModel.sealIdenty(result, paramsMap)
                    }

                } catch (e: Exception) {
                    // A read or encode failure dismisses the dialog.
                    e.printStackTrace()
                    activity.dialogGX?.dismiss()
                }
            }
        })
    }

    /**
     * Compression errors are ignored, and no OCR request is made.
     */
    override fun onError(e: Throwable) {
    }

    override fun onStart() {
    }
}

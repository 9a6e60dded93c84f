/*
 * Drives the watermark button: it shows a shared edit dialog and, on confirm inside loadFull,
 * either clears the watermark state or builds a watermark copy of the photos. The edit dialog and
 * the progress dialog are fields on QSMPhotoPreviewActivity, created on first use and reused on
 * later clicks. An empty entry sets marketPhotos to null and puts the original image paths back on
 * screen; non-empty text copies the photos into marketPhotos and reports progress from a worker
 * thread back to the UI thread through updateProgress.
 */
package com.gm.scan.wholes.ui.camera

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.Photo
import com.gm.scan.wholes.dialog.QSMEditContentDialog
import com.gm.scan.wholes.dialog.QSMProgressDialog
import com.gm.scan.wholes.ext.loadFull
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.util.FastRxUtils
import kotlin.concurrent.thread

class WatermarkClickListener(private val activity: QSMPhotoPreviewActivity): FastRxUtils.OnEvent {

    override fun onEventClick() {
        activity.loadInter {
            if (activity.editContentDialog == null) {
                activity.editContentDialog = QSMEditContentDialog(activity, "添加水印", "请输入30字以下水印内容")
            }
            // The confirm listener is replaced on every click, so only the latest one handles the
            // shared dialog.
            activity.editContentDialog!!.setConfirmListen(object : QSMEditContentDialog.OnClickListen {
                override fun onClickConfrim(content: String) {
                    activity.loadFull {
                        if (content.isEmpty()) {
                            activity.marketPhotos = null
                            // When contentType is 1, cardType is dereferenced with !! and must be
                            // non-null; other content types short-circuit past the check.
                            if (activity.contentType == 1 && (activity.cardType!!.contains("身份证") || activity.cardType!!.contains("户口本(双拼)") || activity.cardType!!.contains(
                                    "卡证(双拼)"
                                ))
                            ) {
                                val paths: ArrayList<String> = ArrayList()
                                // Copying into a fresh list gives copyPhotos a separate list from
                                // photos.paths, which must be non-null.
                                paths.addAll(activity.photos!!.paths!!)
                                activity.copyPhotos = Photo(
                                    paths,
                                    activity.photos!!.type,
                                    activity.photos!!.title,
                                    activity.cardType ?: "",
                                    0,
                                    activity.photos!!.creatTime
                                )
                                // Index 0 loads into iv_one and every later index into iv_two, so
                                // with three paths the third replaces the second in iv_two.
                                for (i in activity.copyPhotos!!.paths!!.indices) {
                                    if (i == 0) {
                                        Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                            .into(activity.findViewById<ImageView>(R.id.iv_one))
                                    } else {
                                        Glide.with(activity).load(activity.copyPhotos!!.paths!![i])
                                            .into(activity.findViewById<ImageView>(R.id.iv_two))
                                    }
                                }
                                activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                            } else {
                                activity.mAdapter.setNewInstance(activity.photos!!.paths)
                            }
                        } else {
                            // marketPhotos gets the same fields as photos, with its own copy of
                            // the path list.
                            val paths: ArrayList<String> = ArrayList()
                            paths.addAll(activity.photos!!.paths!!)
                            activity.marketPhotos = Photo(
                                paths,
                                activity.photos!!.type,
                                activity.photos!!.title,
                                activity.cardType ?: "",
                                0,
                                activity.photos!!.creatTime
                            )
                            activity.marketPhotos?.let {
                                var progress = 0
                                if (activity.dialogGX == null) activity.dialogGX =
                                    QSMProgressDialog(
                                        activity
                                    )
                                // The progress dialog is shown at 0 before the worker thread
                                // starts.
                                activity.dialogGX!!.showDialog(activity.supportFragmentManager)
                                activity.updateProgress(progress)
                                // Works through the photos off the main thread, reporting progress as it goes
                                thread {
                                    // With four paths progress steps through 25, 50, 75 and 100;
                                    // with no paths the loop never runs, so total is never used as
                                    // a zero divisor.
                                    val total = it.paths?.size ?: 0
                                    for (i in 0 until total) {
                                        progress = (i + 1) * 100 / total
                                        activity.runOnUiThread { activity.updateProgress(progress) }
                                    }
                                }
                            }
                        }

                    }
                }
            })
            activity.editContentDialog!!.show()
        }
    }
}

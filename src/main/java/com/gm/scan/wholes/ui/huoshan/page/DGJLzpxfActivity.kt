/*
 * Shows the outcome of a processing request for one or two picked images, then lets the user save
 * it or close the screen. Intent extras fill the mode, age and image-path fields in initView,
 * which then calls loadHuoShan. That method passes the files to FileLoader, Base64-encodes the
 * files it returns and calls ZMHSUtils().loadHS. Both success and failure come back through
 * runOnUiThread to unLoading and then to loadFinish. In mode 19 the result is read as JSON scores;
 * in every other mode it is decoded into the bitmap that the save button writes.
 */
package com.gm.scan.wholes.ui.huoshan.page

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.huoshan.ZMHSCallBack
import com.gm.scan.wholes.ui.huoshan.ZMHSUtils
import com.gm.scan.wholes.ui.huoshan.ZMLoadingDialog
import com.gm.scan.wholes.ui.huoshan.ZMRXMHFailDialog
import com.gm.scan.wholes.util.FastFileUtils
import com.gm.scan.wholes.util.FastRxUtils
import com.gm.scan.wholes.util.FastSPUtils
import com.gm.scan.wholes.util.FastStatusBarUtil
import com.gm.scan.wholes.util.FastToastUtils
import com.gm.scan.wholes.util.ZMBase64Util

import java.io.File

import org.json.JSONObject

import fileloader.loader.loader.FilesLoadCallback
import fileloader.loader.loader.FileLoadCallback
import fileloader.loader.loader.FileLoader

class DGJLzpxfActivity : BaseQSMActivity() {
    /**
     * Path from the "imageUri" extra; it is the only input file outside mode 17 and the first
     * preview shown before any result arrives.
     */
    private var imageUris: String? = null
    /**
     * Path from the "imageUri_one" extra; only the two-file branch of mode 17 reads it.
     */
    private var imageUriOne: String? = null
    /**
     * Holds the decoded result image; it stays null until a non-19 result arrives, and savePicture
     * shows its failure toast while it is null.
     */
    private var bitmap: Bitmap? = null
    private var yjLoadingDialog: ZMLoadingDialog? = null
    /**
     * Comes from "target_age" (default 5); it is sent only by the single-file request and shown
     * only in mode 14.
     */
    private var targetAge = 5
    /**
     * Comes from "contentType" (default 1); 17 selects the two-file request, 19 shows scores
     * instead of an image, and 14 shows the age label.
     */
    private var homeDisplayType = 1

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_lzpxf
    }

    /**
     * Called on the UI thread after a successful request; how data is read depends on the mode.
     */
    fun loadFinish(data: String?) {
        if (homeDisplayType == 19) {
            // A null or empty result leaves the score panel hidden; each missing score key shows
            // as "0.0" because optDouble falls back to 0.0.
            if (!data.isNullOrEmpty()) {
                val jsonObject = JSONObject(data)
                val layout = findViewById<LinearLayout>(R.id.ly_pf)
                layout.visibility = View.VISIBLE
                val scoreDetail = findViewById<TextView>(R.id.tv_score_detail)
                scoreDetail.text = jsonObject.optDouble("score_detail", 0.0).toString()
                val scoreAesthetics = findViewById<TextView>(R.id.stv_core_aesthetics_v2)
                scoreAesthetics.text =
                    jsonObject.optDouble("score_aesthetics_v2", 0.0).toString()
                val scoreLuma = findViewById<TextView>(R.id.tv_score_luma)
                scoreLuma.text = jsonObject.optDouble("score_luma", 0.0).toString()
                val scoreFace = findViewById<TextView>(R.id.tv_score_face)
                scoreFace.text = jsonObject.optDouble("score_face", 0.0).toString()
            }
            return
        }
        // Outside mode 19 the result is Base64 image data; the decoded bitmap is kept for saving
        // and replaces the original preview.
        val imageBytes = ZMBase64Util.decode(data)
        bitmap = FastFileUtils.bytes2Bitmap(imageBytes)
        Glide.with(this).load(bitmap).into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
    }

    /**
     * Reused across calls; it is cleared before filling so that index 0 is always imageUris and
     * index 1 is imageUriOne.
     */
    private val mFileList: MutableList<File> = mutableListOf()

    /**
     * 获取处理后的图片
     */
    private fun loadHuoShan() {
        // Shown before the request starts; every error and finish callback below calls unLoading,
        // which dismisses it.
        loading()
        if (homeDisplayType == 17) {
            mFileList.clear()
            mFileList.add(FastFileUtils.getFileByPath(imageUris))
            mFileList.add(FastFileUtils.getFileByPath(imageUriOne))
            val fileRequest = FileLoader.create(this, mFileList)
            fileRequest.setRetryCount(4)
            fileRequest.start(object : FilesLoadCallback {
                override fun onError(e: Throwable?) {
                    // Dialogs are shown and dismissed on the main thread, so the callback work is
                    // posted through runOnUiThread.
                    runOnUiThread {
                        unLoading(false)
                    }
                }

                override fun onStart() {
                }

                override fun onSuccess(data: MutableList<File>?) {
                    // The first returned file (imageUris) becomes base64 and the second
                    // (imageUriOne) becomes secondBase64.
                    val file = data?.get(0)
                    val fileByBytes = FastFileUtils.readFileByBytes(file?.absolutePath)
                    val base64 = ZMBase64Util.encode(fileByBytes)

                    val secondFile = data?.get(1)
                    val secondFileBytes = FastFileUtils.readFileByBytes(secondFile?.absolutePath)

                    val secondBase64 = ZMBase64Util.encode(secondFileBytes)

                    // Note the order: the second image's data is passed before the first's, and
                    // the age argument is -1 in this mode.
                    ZMHSUtils().loadHS(
                            homeDisplayType, secondBase64, base64, "",
                            -1, ""
                            ,
                            object : ZMHSCallBack {
                                override fun error() {
                                    runOnUiThread {
                                        unLoading(false)
                                    }
                                }

                                override fun finish(data: String) {
                                    runOnUiThread {
                                        unLoading(true)
                                        loadFinish(data)
                                }
                            }
                        })
                }
            })
        } else {
            val fileRequest = FileLoader.create(this, FastFileUtils.getFileByPath(imageUris))
            fileRequest.setRetryCount(4)
            fileRequest.start(object : FileLoadCallback {
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }

                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    val fileBytes = FastFileUtils.readFileByBytes(file?.absolutePath)
                    // NO_WRAP keeps the encoded string on one line; the two-file branch encodes
                    // through ZMBase64Util instead.
                    val pictureBase64 = Base64.encodeToString(fileBytes, Base64.NO_WRAP)

                    // The single-file request is the only one that sends targetAge.
                    ZMHSUtils().loadHS(
                            homeDisplayType,
                            pictureBase64, "", "", targetAge, "", object : ZMHSCallBack {
                        override fun error() {
                            runOnUiThread {
                                unLoading(false)
                            }
                        }

                        override fun finish(data: String) {
                            runOnUiThread {
                                unLoading(true)
                                loadFinish(data)
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * The dialog is created once, on first use, and reused for later calls.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = ZMLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else {
            yjLoadingDialog!!.show()
        }
    }

    /**
     * Only reached from the save button outside mode 19.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap != null) {
                val path = FastFileUtils.saveBitmap(bitmap, this)
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DATA, path)
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                // The media-scanner broadcast asks the system to index the saved file so it can
                // show up among the device's images.
                sendBroadcast(
                        Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + path)
                        )
                )
                // "templates" keeps saved paths newest first, e.g. ["a","b"] becomes ["c","a","b"]
                // after saving "c"; a missing or empty list is replaced by a new list holding only
                // the new path.
                var recordImagePathList = FastSPUtils.getInstance().getDataList<String>("templates")
                if (recordImagePathList != null && recordImagePathList.size > 0) {
                    recordImagePathList!!.add(0, path!!)
                } else {
                    recordImagePathList = mutableListOf<String>()
                    recordImagePathList.add(path!!)
                }
                FastSPUtils.getInstance().setDataList("templates", recordImagePathList)
                FastToastUtils.showLong("保存完成")
                // The screen closes only after a successful save; on failure it stays open with a
                // toast.
                finish()
            } else {
                FastToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FastToastUtils.showLong("保存失败")
        }
    }

    /**
     * On failure the fail dialog opens first, then the loading dialog is dismissed if it is
     * showing; success only dismisses it.
     */
    fun unLoading(success: Boolean) {
        if (!success) {
            val zmRxmhFailDialog = ZMRXMHFailDialog(this)
            zmRxmhFailDialog.show()
        }
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog!!.isShowing) {
                yjLoadingDialog!!.dismiss()
            }
        }
    }

    override fun initData() {
    }

    /**
     * Builds the screen from the intent and starts the request at once, so the fields above are
     * set before loadHuoShan reads them.
     */
    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val rlAll = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        FastStatusBarUtil.setPaddingSmart(this, rlAll)
        if (intent != null) {
            homeDisplayType = intent.getIntExtra("contentType", 1)
            targetAge = intent.getIntExtra("target_age", 5)
            imageUris = intent.getStringExtra("imageUri")
            imageUriOne = intent.getStringExtra("imageUri_one")
        }
        // In mode 14 the label shows the age, e.g. target_age 30 gives "30岁的你"; every other mode
        // hides it.
        when (homeDisplayType) {
            14 -> {
                val tvTargetAge = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
                tvTargetAge.text = targetAge.toString() + "岁的你"
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
            }
            17 -> {
                val tvTargetAge = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
                tvTargetAge.visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            }
        }
        // The request starts before the preview loads; the original image stays visible until
        // loadFinish swaps in the result.
        loadHuoShan()
        Glide.with(this).load(imageUris).into(
                findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)
        )

        // In mode 19 nothing is saved, so the button is relabelled "完成" and only closes the
        // screen.
        if (homeDisplayType == 19) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_save).text = "完成"
        }
        var tvSave = findViewById<TextView>(R.id.tv_picture_lzpxf_save)
        // The click goes through FastRxUtils.doubleClick; a save tapped before a result arrives
        // passes a null bitmap and gets the failure toast.
        FastRxUtils.doubleClick(tvSave, object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                if (homeDisplayType == 19) {
                    finish()
                } else {
                    savePicture(bitmap)
                }
            }
        })

        // Closing leaves any request still running; its callbacks can still fire after finish().
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener {
            finish()
        }
    }

}

/*
 * Shows a photo and lets the user switch between the original and five generated variants, then
 * save the chosen one. A variant is fetched once: loadRxml uploads the photo as Base64 through
 * ZMHSUtils, loadFinish decodes the reply into one of bitmap1 to bitmap5, and later picks reuse
 * that cached bitmap. imageType is the shared selection state that every step reads, so each click
 * handler sets it before calling toCreateComicImage. Saving goes through toPictureComposition,
 * which copies the original file or stores the cached bitmap, records it and closes the screen.
 */
package com.gm.scan.wholes.ui.huoshan.page

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.loadFull
import com.gm.scan.wholes.ext.loadInter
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

import fileloader.loader.loader.FileLoader
import fileloader.loader.loader.FileLoadCallback

class DGJBbfxActivity : BaseQSMActivity() {


    /**
     * Selected view: 0 is the original photo and 1 to 5 are the variants. initSelect,
     * toCreateComicImage, toPictureComposition, loadRxml and loadFinish all branch on it, so it
     * must hold the new choice before any of them is called.
     */
    private var imageType = 0
    /**
     * bitmap1 to bitmap5 cache the decoded result for imageType 1 to 5. Null means not fetched
     * yet, so toCreateComicImage starts a request for it and toPictureComposition shows the retry
     * toast instead of saving.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null
    /**
     * Used both as a Glide source and as a file path, by readFileByBytes when saving the original
     * and by getFileByPath when uploading.
     */
    private var imageUris: String? = null
    /**
     * Read from the "contentType" extra with a default of 1, and passed unchanged as the first
     * argument of loadHS.
     */
    private var homeDisplayType: Int = 1

    /**
     * Created on the first loading call and reused after that, so the same instance is shown and
     * dismissed for every request.
     */
    private var yjLoadingDialog: ZMLoadingDialog? = null

    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = ZMLoadingDialog(this)
            yjLoadingDialog?.show()
        } else {
            yjLoadingDialog?.show()
        }
    }

    /**
     * success false shows the failure dialog. In both cases the loading dialog is dismissed only
     * if it exists and is showing.
     */
    fun unLoading(success: Boolean) {
        if (!success) {
            ZMRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog != null) {
            if (yjLoadingDialog?.isShowing == true) {
                yjLoadingDialog?.dismiss()
            }
        }
    }

    /**
     * Shows only the marker whose index equals imageType. Any value outside 0 to 5 hides all six
     * markers.
     */
    private fun initSelect() {
        findViewById<View>(R.id.view_select_0).visibility = if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (imageType == 5) View.VISIBLE else View.GONE
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_bbfx
    }

    /**
     * Reads the intent extras, loads the photo into the preview and the original thumbnail,
     * selects the original, and wires the save, close and six option clicks.
     */
    override fun initView(savedInstanceState: Bundle?) {
        FastStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))
        if (intent != null) {
            homeDisplayType = intent.getIntExtra("contentType", 1)
            imageUris = intent.getStringExtra("imageUri")
        }

        // Both views start from the same image. The thumbnail also gets a placeholder while it
        // loads.
        Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        Glide.with(this).load(imageUris).placeholder(R.mipmap.camera_default_pic).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))

        // The screen opens on the original, so its marker shows and saving before any pick copies
        // the source file.
        imageType = 0
        initSelect()

        /// 保存
        FastRxUtils.doubleClick(findViewById<TextView>(R.id.tv_picture_bbfx_save), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                // The save runs inside the loadFull callback, so nothing is written unless that
                // block is invoked.
                loadFull() {
                    toPictureComposition()
                }
            }
        })

        /// 关闭
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        /// 原图
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_yuantu), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                // imageType is assigned inside the loadInter block. If the block never runs, the
                // selection and the preview stay as they were.
                loadInter {
                    imageType = 0
                    toCreateComicImage()
                }
            }
        })

        /// 刘海
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuhai), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    imageType = 1
                    toCreateComicImage()
                }
            }
        })

        /// 长发
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_changfa), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    imageType = 2
                    toCreateComicImage()
                }
            }
        })

        /// 留长发
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuchang), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    imageType = 3
                    toCreateComicImage()
                }
            }
        })

        /// 增发
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zengfa), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    imageType = 4
                    toCreateComicImage()
                }
            }
        })

        /// 植发
        FastRxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zhifa), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter {
                    imageType = 5
                    toCreateComicImage()
                }
            }
        })
    }

    /**
     * Refreshes the markers for the new imageType and clears the preview before the chosen image
     * or a request replaces it.
     */
    private fun resetui() {
        initSelect()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    override fun initData() {
    }

    /**
     * Chooses the preview source from imageType. 0 reloads the photo, a cached variant is shown at
     * once, and a missing one starts loadRxml, which fills the preview later through loadFinish.
     */
    fun toCreateComicImage() {
        resetui()
        when (imageType) {
            0 -> {
                Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            // Example: the first tap on option 1 finds bitmap1 null and fetches it. A later tap on
            // option 1 shows the stored bitmap without another request.
            1 -> {
                if (bitmap1 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }

            2 -> {
                if (bitmap2 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }

            3 -> {
                if (bitmap3 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }

            4 -> {
                if (bitmap4 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
            5 -> {
                if (bitmap5 == null) {
                    loadRxml()
                } else {
                    Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                }
            }
        }
    }

    /**
     * Writes the currently selected image to storage. Only the original path and a non-null cached
     * variant reach a save; a null variant only shows a toast.
     */
    fun toPictureComposition() {
        when (imageType) {
            0 -> {
                // Reads the source file, decodes it and saves a new copy. A media scan broadcast
                // on that path makes the copy visible to gallery apps before the screen finishes.
                val filePath = FastFileUtils.saveBitmap(FastFileUtils.bytes2Bitmap(FastFileUtils.readFileByBytes(imageUris)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
                FastToastUtils.showLong("保存完成")
                finish()
            }

            1 -> {
                savePicture(bitmap1)
            }

            2 -> {
                savePicture(bitmap2)
            }

            3 -> {
                savePicture(bitmap3)
            }

            4 -> {
                savePicture(bitmap4)
            }

            5 -> {
                savePicture(bitmap5)
            }
        }
    }

    /**
     * Every failure ends with a toast and leaves the screen open. Only a completed save calls
     * finish.
     */
    @SuppressLint("WrongConstant")
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap != null) {
                var imagePath: String? = FastFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, imagePath)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))

                // The saved path is put at the front of the "templates" list, so the newest save
                // comes first. When the list is missing or empty, a new one-item list is stored
                // instead.
                var dataList: MutableList<String> = FastSPUtils.getInstance().getDataList<String>("templates")
                if (dataList != null && dataList.count() > 0) {
                    // If saveBitmap returned null, this throws, and the catch below turns that
                    // into the failure toast.
                    dataList.add(0, imagePath!!)
                } else {
                    dataList = ArrayList()
                    dataList.add(imagePath!!)
                }
                FastSPUtils.getInstance().setDataList("templates", dataList)
                FastToastUtils.showLong("保存完成")
                finish()
            } else {
                // Reached when the variant for the current imageType was never fetched or failed
                // to decode.
                FastToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FastToastUtils.showLong("保存失败")
        }
    }

    /**
     * Fetches the variant for the current imageType. The loading dialog is shown first, and every
     * outcome below closes it through unLoading.
     */
    fun loadRxml() {
        loading()

        // Maps imageType 1 to 5 onto the style code that loadHS expects. No other value gets a
        // code.
        var hair_type: String = ""
        when (imageType) {
            1 -> {
                hair_type = "0"
            }

            2 -> {
                hair_type = "1"
            }

            3 -> {
                hair_type = "2"
            }

            4 -> {
                hair_type = "3"
            }

            5 -> {
                hair_type = "901"
            }
        }


        // For an imageType outside 1 to 5, the loading dialog closes with the failure dialog and
        // no upload starts.
        if (hair_type.isNullOrEmpty()) {
            unLoading(false)
            return
        }


        // Loads the photo file named by imageUris, with a retry count of 4, before anything is
        // sent.
        val request = FileLoader.create(this, FastFileUtils.getFileByPath(imageUris))
        request.setRetryCount(4)
        request.start(object : FileLoadCallback {
                override fun onStart() {
                }

                // The loaded file is read into bytes and Base64-encoded, because loadHS takes the
                // image as a string.
                override fun onSuccess(file: File?) {
                    val fileBytes = FastFileUtils.readFileByBytes(file?.absolutePath)
                    val imagebase64 = ZMBase64Util.encode(fileBytes)
                    // Passes homeDisplayType, the encoded photo, two empty strings, -1 and the
                    // style code. The reply arrives through error or finish.
                    ZMHSUtils().loadHS(homeDisplayType, imagebase64, "", "", -1, hair_type, object : ZMHSCallBack {
                        override fun error() {
                            // Each callback path goes through runOnUiThread, so the dialog and
                            // view updates run on the main thread whatever thread calls back.
                            runOnUiThread {
                                unLoading(false)
                            }
                        }

                        override fun finish(data: String) {
                            runOnUiThread {
                                // The loading dialog closes before the result is decoded and
                                // shown.
                                unLoading(true)
                                loadFinish(data)
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        unLoading(false)
                    }
                }
            })
    }

    /**
     * imageType
     * 0 原图
     * 1 刘海
     * 2 长发
     * 3 留长发
     * 4 增发
     * 5 植发
     */
    fun loadFinish(imageBase64: String) {
        // Decodes the returned Base64 into a bitmap, stores it in the slot for the current
        // imageType so later picks reuse it, and shows it in the preview. For imageType 0 nothing
        // is stored or shown.
        when (imageType) {
            1 -> {
                bitmap1 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(imageBase64))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            2 -> {
                bitmap2 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(imageBase64))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            3 -> {
                bitmap3 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(imageBase64))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            4 -> {
                bitmap4 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(imageBase64))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            5 -> {
                bitmap5 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(imageBase64))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

}

/*
 * Shows a picture whose path comes in the launching intent and lets the user switch between the
 * original (style 0) and five cartoon styles (1 to 5), then save the chosen result. Picking a
 * style sets imageType and calls toCreateComicImage. That shows a cached bitmap, or calls
 * loadRxml, which uploads the file through FileLoader and ZMHSUtils.loadHS and hands the Base64
 * reply to loadFinish for decoding and caching. imageType is the shared state read by every step,
 * including toPictureComposition when saving. loading and unLoading bracket each remote request.
 */
package com.gm.scan.wholes.ui.huoshan.page

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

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
import com.gm.scan.wholes.util.FastStatusBarUtil
import com.gm.scan.wholes.util.FastToastUtils
import com.gm.scan.wholes.util.ZMBase64Util

import fileloader.loader.loader.FileLoadCallback
import fileloader.loader.loader.FileLoader

import java.io.File

class ZMHSRxmhPictureHcActivity : BaseQSMActivity() {


    /**
     * Created on the first loading() call and reused for later requests; unLoading only dismisses
     * it, so it is never rebuilt.
     */
    var yjLoadingDialog: ZMLoadingDialog? = null

    override fun setLayoutId() = R.layout.qt_activity_picture_rlmh

    /**
     * Used both as a Glide source and as a plain file path for readFileByBytes and getFileByPath,
     * so it must name a readable local file.
     */
    var iamgeUris: String? = null
    /**
     * bitmap1 to bitmap5 cache the converted image for styles 1 to 5; null means that style has
     * not been converted yet, so toCreateComicImage starts a request for it.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null
    /**
     * Selected style, 0 to 5, where 0 is the untouched original; it decides the highlight, the
     * cartoonType sent, the cache slot filled and the bitmap saved.
     */
    var imageType: Int = 0

    /**
     * Read from the "contentType" extra (default 1) and passed unchanged as the first argument of
     * loadHS.
     */
    var type = 1
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        FastStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl));
        type = intent.getIntExtra("contentType", 1)
        iamgeUris = intent?.getStringExtra("imageUri")
        // iv_picture is the preview that later shows each style; iv_yuantu keeps showing the
        // original.
        Glide.with(this).load(iamgeUris).into(findViewById(R.id.iv_picture))
        Glide.with(this).load(iamgeUris).placeholder(R.mipmap.camera_default_pic).into(findViewById(R.id.iv_yuantu))

        // Starts on the original so that the highlight set by initSelect matches the preview
        // loaded above.
        imageType = 0
        initSelect()
        FastRxUtils.doubleClick(findViewById(R.id.tv_save), object : FastRxUtils.OnEvent {
            override fun onEventClick() {

                // The save runs only inside the block given to loadFull, so toPictureComposition
                // happens only when that block is invoked.
                loadFull(this@ZMHSRxmhPictureHcActivity) {
                    toPictureComposition()
                }


            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        FastRxUtils.doubleClick(findViewById(R.id.rl_yutu), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                // Each style button follows the same order: set imageType first, then call
                // toCreateComicImage. resetui moves the highlight and loadRxml picks the cartoon
                // type from imageType, so reversing these steps would use the previous style.
                loadInter(this@ZMHSRxmhPictureHcActivity) {
                    imageType = 0
                    toCreateComicImage()
                }


            }
        })

        FastRxUtils.doubleClick(findViewById(R.id.rl_rmf), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@ZMHSRxmhPictureHcActivity) {

                    imageType = 1
                    toCreateComicImage()
                }


            }
        })
        FastRxUtils.doubleClick(findViewById(R.id.rl_qtrmf), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@ZMHSRxmhPictureHcActivity) {

                    imageType = 2
                    toCreateComicImage()
                }


            }
        })
        FastRxUtils.doubleClick(findViewById(R.id.rl_qtgmf), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@ZMHSRxmhPictureHcActivity) {

                    imageType = 3
                    toCreateComicImage()
                }


            }
        })
        FastRxUtils.doubleClick(findViewById(R.id.rl_fgmh), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@ZMHSRxmhPictureHcActivity) {

                    imageType = 4
                    toCreateComicImage()
                }


            }
        })
        FastRxUtils.doubleClick(findViewById(R.id.rl_mengm), object : FastRxUtils.OnEvent {
            override fun onEventClick() {
                loadInter(this@ZMHSRxmhPictureHcActivity) {

                    imageType = 5
                    toCreateComicImage()
                }


            }
        })
    }


    /**
     * Makes exactly one of the six view_select markers visible, the one whose index equals
     * imageType; a value outside 0 to 5 hides them all.
     */
    private fun initSelect() {
        findViewById<View>(R.id.view_select_0).visibility = if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (imageType == 5) View.VISIBLE else View.GONE
    }

    /**
     * Turns the Base64 reply into bytes and then a Bitmap, stores it in the slot for the current
     * imageType and shows it. For example, with imageType 3 the result lands in bitmap3. imageType
     * is read when the reply arrives, not when the request was sent. Style 0 has no branch, so a
     * reply is ignored then.
     */
    fun loadFinish(data: String) {
        when (imageType) {
            1 -> {
                bitmap1 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(data))
                Glide.with(this).load(bitmap1).into(findViewById(R.id.iv_picture))
            }

            2 -> {
                bitmap2 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(data))
                Glide.with(this).load(bitmap2).into(findViewById(R.id.iv_picture))
            }

            3 -> {
                bitmap3 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(data))
                Glide.with(this).load(bitmap3).into(findViewById(R.id.iv_picture))
            }

            4 -> {
                bitmap4 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(data))
                Glide.with(this).load(bitmap4).into(findViewById(R.id.iv_picture))
            }

            5 -> {
                bitmap5 = FastFileUtils.bytes2Bitmap(ZMBase64Util.decode(data))
                Glide.with(this).load(bitmap5).into(findViewById(R.id.iv_picture))
            }


        }
    }

    /**
     * Shows the single shared dialog, creating it only the first time.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = ZMLoadingDialog(this)
            yjLoadingDialog?.show()
        } else {
            yjLoadingDialog?.show()
        }
    }

    /**
     * 重置界面
     */
    private fun resetui() {
        initSelect()
        // Clears the preview, so the previous style's picture is not left on screen while a new
        // one is shown or fetched.
        Glide.with(this).load("").into(findViewById(R.id.iv_picture))

    }

    /**
     * A null bitmap means this style was never converted: the failure toast is shown and the
     * activity stays open. Otherwise the bitmap goes through saveBitmap to a file, gets a
     * MediaStore row filled with a quality-100 PNG and a scan broadcast, and then the activity
     * finishes. Any exception along the way only shows the save-failed toast.
     */
    private fun savePicture(bitmap: Bitmap? = null) {
        try {
            if (bitmap != null) {
                val filePath = FastFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                // The media provider refuses a file path (_data) from an app: the row gets the name,
                // and the picture is written into it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, File(filePath!!).name)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                this.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )?.let { uri -> contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
                // This scan request names the file written by saveBitmap, which is separate from
                // the MediaStore row above.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + filePath)
                    )
                )
                FastToastUtils.showLong("保存完成")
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
     * 创建漫画形象
     */
    fun toCreateComicImage() {
        // Each style is requested remotely only while its cache slot is null; once filled,
        // choosing that style again shows the bitmap without a request.
        resetui()
        when (imageType) {
            0 -> {
                //原图
                Glide.with(this).load(iamgeUris).into(findViewById(R.id.iv_picture))
            }

            1 -> {
                //日漫风
                if (bitmap1 == null) {
                    loadRxml()
                } else Glide.with(this).load(bitmap1).into(findViewById(R.id.iv_picture))
            }

            2 -> {
                //日漫风

                if (bitmap2 == null) {
                    loadRxml()
                } else Glide.with(this).load(bitmap2).into(findViewById(R.id.iv_picture))
            }

            3 -> {
                //港漫风
                if (bitmap3 == null) {
                    loadRxml()
                } else Glide.with(this).load(bitmap3).into(findViewById(R.id.iv_picture))
            }

            4 -> {
                if (bitmap4 == null) {
                    loadRxml()
                } else Glide.with(this).load(bitmap4).into(findViewById(R.id.iv_picture))
            }

            5 -> {
                if (bitmap5 == null) {
                    loadRxml()
                } else Glide.with(this).load(bitmap5).into(findViewById(R.id.iv_picture))
            }


        }
    }

    /**
     * 图片合成
     */
    fun toPictureComposition() {
        when (imageType) {
            // The original is re-read from iamgeUris, decoded and written through saveBitmap, then
            // announced to the media scanner. Unlike savePicture, this branch inserts no
            // MediaStore row and has no try/catch of its own.
            0 -> {
                //原图

                val filePath = FastFileUtils.saveBitmap(FastFileUtils.bytes2Bitmap(FastFileUtils.readFileByBytes(iamgeUris)), this)
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + filePath)
                    )
                )
                FastToastUtils.showLong("保存完成")
                finish()
            }

            1 -> {
                //日漫风
                savePicture(bitmap1)


            }

            2 -> {
                //日漫风
                savePicture(bitmap2)


            }

            3 -> {
                //港漫风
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
     * Maps imageType to a cartoonType string: 1 jpcartoon_head, 2 jpcartoon, 3 hkcartoon, 4
     * classic_cartoon, 5 tccartoon. It then loads the source file, Base64-encodes its bytes and
     * sends them to loadHS. Every outcome ends in unLoading.
     */
    fun loadRxml() {
        loading()
        var cartoonType = ""
        when (imageType) {
            1 -> {
                //日漫风
                cartoonType = "jpcartoon_head"

            }

            2 -> {
                //日漫风
                cartoonType = "jpcartoon"
            }

            3 -> {
                //港漫风
                cartoonType = "hkcartoon"

            }

            4 -> {
                cartoonType = "classic_cartoon"

            }

            5 -> {
                cartoonType = "tccartoon"

            }


        }
        // Only style 0 (or an out-of-range value) leaves cartoonType empty. In that case the
        // loading dialog closes with the failure dialog and no request is made.
        if (cartoonType.isEmpty()) {
            unLoading(false)
            return
        }

        val loader = FileLoader.create(this@ZMHSRxmhPictureHcActivity, FastFileUtils.getFileByPath(iamgeUris))
        // The FileLoader is told to retry up to 4 times before onError is reached.
        loader.setRetryCount(4)
        loader.start(object : FileLoadCallback {
            override fun onStart() {
            }

            override fun onError(error: Throwable) {
                // Each callback moves to the UI thread before touching dialogs or views, whatever
                // thread the loader calls back on.
                runOnUiThread {
                    unLoading(false)
                }
            }

            override fun onSuccess(file: File?) {
                val inputImage = ZMBase64Util.encode(FastFileUtils.readFileByBytes(file?.absolutePath))

                // Besides type, the image and cartoonType, loadHS receives two empty strings and
                // -1 in its other positions.
                ZMHSUtils().loadHS(
                    type,
                    inputImage,
                    "",
                    cartoonType,
                    -1,
                    "",
                    object : ZMHSCallBack {
                        // The loading dialog is closed before loadFinish decodes and shows the
                        // result.
                        override fun finish(data: String) {
                            runOnUiThread {
                                unLoading(true)
                                loadFinish(data)

                            }
                        }

                        override fun error() {
                            runOnUiThread {
                                unLoading(false)
                            }
                        }
                    })
            }
        })

    }
    /**
     * A failure shows ZMRXMHFailDialog; in both cases the loading dialog is dismissed if it is
     * currently showing.
     */
    fun unLoading(sucess: Boolean) {
        if (!sucess) {
            ZMRXMHFailDialog(this).show()
        }
        if (yjLoadingDialog != null && yjLoadingDialog?.isShowing == true) {
            yjLoadingDialog?.dismiss()
        }
    }
}

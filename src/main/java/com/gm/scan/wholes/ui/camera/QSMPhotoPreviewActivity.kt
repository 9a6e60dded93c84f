/*
 * Shows one saved document's pages in a ViewPager2 and hosts the page tools. Each tool is a
 * listener class of this package that works on this activity's public fields and methods. initData
 * asks the view model for the document and builds photos and copyPhotos from its JSON path list
 * for the adapter. For seal and picture-to-text documents it also starts recognition of the first
 * page. The recognised text comes back through view model LiveData and is stored in photos.qrtext
 * and shown. The tool listeners call back into showCorp, showLeftTwo and updateProgress.
 */
package com.gm.scan.wholes.ui.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.Photo
import com.gm.scan.wholes.dialog.QSMEditContentDialog
import com.gm.scan.wholes.dialog.QSMProgressDialog
import com.gm.scan.wholes.ext.saveBitmap
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragmentStringListTypeA
import com.gm.scan.wholes.util.FastFileUtils
import com.gm.scan.wholes.util.FastRxUtils
import com.gm.scan.wholes.vm.FastCameraViewModel
import com.gm.scan.wholes.vm.QSMViewModelFactory
import fileloader.loader.loader.FileLoader
import java.io.File

/**
 * Pages of the saved document "id" (intent extra): crop, rotate, two-sided card view, watermark,
 * export and copy of the recognised text; a seal (contentType 5) or picture-to-text (2) document is
 * recognised on opening.
 * photos holds the plain pages, marketPhotos the watermarked copy, copyPhotos the two-sided view's.
 */
class QSMPhotoPreviewActivity : BaseQSMActivity() {
    var photos: Photo? = null
    var marketPhotos: Photo? = null
    var copyPhotos: Photo? = null
    /**
     * Copied from the loaded document and read by the tool listeners.
     */
    var contentType = 0
    var cardType: String? = null
    /**
     * The watermark progress dialog: updateProgress sets its progress and dismisses it at 100.
     */
    var dialogGX: QSMProgressDialog? = null
    /**
     * updateProgress reads the watermark text from its et_content field.
     */
    var editContentDialog: QSMEditContentDialog? = null
    lateinit var mViewModel: FastCameraViewModel
    /**
     * The marketPhotos object last watermarked. It is compared by identity, so a repeated 100
     * marks nothing, while a newly assigned marketPhotos is marked again.
     */
    private var marked: Photo? = null

    /**
     * One image per page path, loaded by Glide into the pager's item.
     */
    val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.qsm_item_preview_page) {
        override fun convert(holder: BaseViewHolder, item: String) {
            Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_page))
        }
    }

    override fun setLayoutId(): Int = R.layout.qsm_activity_photo_preview

    /**
     * Each tool button goes through FastRxUtils.doubleClick with its own listener, given this
     * activity.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this, QSMViewModelFactory())[FastCameraViewModel::class.java]
        findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = mAdapter
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_crop_cancel).setOnClickListener { showCorp(false) }
        FastRxUtils.doubleClick(findViewById(R.id.tv_crop), CropClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_crop_sure), CropSaveClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_rotate), RotateClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_two), TwoSidesClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_watermark), WatermarkClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_export_pdf), ExportPdfClickListener(this))
        FastRxUtils.doubleClick(findViewById(R.id.tv_copy), CopyQrTextClickListener(this))
    }

    override fun initData() {
        mViewModel.fileBean.observe(this) { bean ->
            val paths = ArrayList(Gson().fromJson<List<String>>(bean.paths, QSMMineDocumentFragmentStringListTypeA().type) ?: emptyList())
            contentType = bean.type
            cardType = bean.cardType
            photos = Photo(paths, bean.type, bean.title, bean.cardType, bean.id, bean.creatTime)
            // copyPhotos gets its own ArrayList, so path changes made through photos do not reach
            // the two-sided view.
            copyPhotos = Photo(ArrayList(paths), bean.type, bean.title, bean.cardType, 0, bean.creatTime)
            findViewById<TextView>(R.id.tv_title).text = bean.title
            // The two-sided button appears only for ID scans.
            findViewById<View>(R.id.tv_two).visibility = if (contentType == 1) View.VISIBLE else View.GONE
            mAdapter.setNewInstance(paths)
            // Only the first page is recognised, and only for seal and picture-to-text documents.
            // A seal page is sent with up to four retries, and SealIdentyLoadCallback handles the
            // answer.
            if (contentType == 5 && paths.isNotEmpty()) {
                showQrText("识别中…")
                val loader = FileLoader.create(this, File(paths[0]))
                loader.setRetryCount(4)
                loader.start(SealIdentyLoadCallback(this))
            }
            if (contentType == 2 && paths.isNotEmpty()) recogniseText(paths[0])
        }
        mViewModel.sealIdentyData.observe(this) { data ->
            // Each seal's main text, then its other lines.
            photos?.qrtext = data.result?.joinToString("\n") { seal ->
                (listOf(seal.major) + seal.minor.orEmpty()).mapNotNull { it?.words }.joinToString("\n")
            }
            // Two seals with main texts A and B, where the first has one other line M, show as
            // three lines: A, M, B. A null result leaves the box empty but visible.
            showQrText(photos?.qrtext)
        }
        mViewModel.generalBasicData.observe(this) { data ->
            // The recognised lines, one per line.
            photos?.qrtext = data.words_result?.mapNotNull { it.words }?.joinToString("\n")
            showQrText(photos?.qrtext)
        }
        // A missing id extra means 0.
        mViewModel.queryFile(intent.getIntExtra("id", 0))
    }

    /** 拍图识字: the page, Base64, to the general text recognition with the OCR token. */
    private fun recogniseText(page: String) {
        showQrText("识别中…")
        QSMOcrUtilSup.initOcr(this, null, object : QSMOcrUtilSup.TokenListener {
            override fun onResult(result: String?) {
                // NO_WRAP keeps the Base64 text on one line for the "image" parameter.
                val image = Base64.encodeToString(FastFileUtils.readFileByBytes(page) ?: return, Base64.NO_WRAP)
                if (!result.isNullOrEmpty()) mViewModel.generalBasic(result, hashMapOf("image" to image))
            }
        })
    }

    private fun showQrText(text: String?) {
        findViewById<TextView>(R.id.tv_qr_text).text = text
        findViewById<View>(R.id.tv_qr_text).visibility = View.VISIBLE
    }

    /** Crop mode: the current page in crop_view with the frame of overlay_view over it. */
    fun showCorp(show: Boolean) {
        val pager = findViewById<ViewPager2>(R.id.imgs_viewpager)
        if (show) findViewById<CropView>(R.id.crop_view).setFilePath(photos?.paths?.getOrNull(pager.currentItem))
        val cropping = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.crop_view).visibility = cropping
        findViewById<View>(R.id.overlay_view).visibility = cropping
        findViewById<View>(R.id.ll_crop).visibility = cropping
        findViewById<View>(R.id.ll_tools).visibility = if (show) View.GONE else View.VISIBLE
        pager.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    /** The two-sided view: copyPhotos' first page in iv_one, its second in iv_two. */
    fun showLeftTwo() {
        findViewById<View>(R.id.ll_two).visibility = View.VISIBLE
        val paths = copyPhotos?.paths ?: return
        if (paths.isNotEmpty()) Glide.with(this).load(paths[0]).into(findViewById<ImageView>(R.id.iv_one))
        if (paths.size > 1) Glide.with(this).load(paths[1]).into(findViewById<ImageView>(R.id.iv_two))
    }

    /** Shows the watermark progress; at 100 the dialog closes and the marked copy of the pages is shown. */
    fun updateProgress(progress: Int) {
        dialogGX?.progress = progress
        val market = marketPhotos
        // Progress may report 100 more than once for one copy: it is marked once.
        if (progress < 100 || market == null || market === marked) return
        marked = market
        dialogGX?.dismiss()
        // The text entered in the watermark dialog.
        val text = editContentDialog?.findViewById<EditText>(R.id.et_content)?.text?.toString() ?: ""
        val paths = market.paths ?: return
        // Pages are marked one by one and replace their entries in marketPhotos' own list; a page
        // that fails to decode or save keeps its unmarked path.
        for (i in paths.indices) markPage(paths[i], text, i)?.let { paths[i] = it }
        mAdapter.setNewInstance(paths)
    }

    /** Writes the page with the text repeated across it, turned 30 degrees, to a new PNG. */
    private fun markPage(path: String, text: String, index: Int): String? {
        // Decoded bitmaps are immutable, so the text is drawn on a mutable ARGB_8888 copy.
        val bitmap = BitmapFactory.decodeFile(path)?.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x80FF3B30.toInt()
            // Text size scales with the page: a 1200-pixel-wide page gets 100-pixel text.
            textSize = bitmap.width / 12f
            textAlign = Paint.Align.CENTER
        }
        val canvas = Canvas(bitmap)
        // The canvas turns 30 degrees counter-clockwise about the page centre, so each row of text
        // rises to the right.
        canvas.rotate(-30f, bitmap.width / 2f, bitmap.height / 2f)
        // Rows run from half a height above the page to half a height below it, so the turned rows
        // still reach the corners. With height 1600 and text size 100, rows fall every 400 pixels
        // from -800 to 2000, eight in all.
        var y = -bitmap.height / 2f
        while (y < bitmap.height * 1.5f) {
            canvas.drawText(text, bitmap.width / 2f, y, paint)
            y += paint.textSize * 4
        }
        // The page index keeps names apart when several pages are marked within the same
        // millisecond.
        val file = QSMFileUtilSup.getSaveFile(this, "mark_${System.currentTimeMillis()}_$index.png")
        val saved = bitmap.saveBitmap(file)
        // The bitmap is recycled whether or not saving worked; on failure null is returned so the
        // caller keeps the old path.
        bitmap.recycle()
        return if (saved) file.absolutePath else null
    }
}

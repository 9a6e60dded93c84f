/*
 * Takes the pages of a new document with the system camera and stores them as one document, then
 * opens its preview. The flow: initData either launches the camera or, for ID scans, first asks
 * for a card type. Each result in onActivityResult adds a page and launches the camera again while
 * a two-sided card still needs its back. The page list is then saved through the view model. The
 * mViewModel.id observer opens QSMPhotoPreviewActivity with the emitted id and closes this screen.
 */
package com.gm.scan.wholes.ui.camera

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.gm.scan.wholes.R
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.vm.FastCameraViewModel
import com.gm.scan.wholes.vm.QSMViewModelFactory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Takes the pages of a new document with the system camera (two for two-sided cards), saves them
 * as a document and opens its preview. contentType: 0 document scan, 1 ID scan (card type chosen
 * first), 2 picture to text, 5 seal recognition.
 */
class QSMCameraNewActivity : BaseQSMActivity() {
    private lateinit var mViewModel: FastCameraViewModel
    private var contentType = 0
    private var cardType: String? = null
    /**
     * The file of the page being taken: set before each camera launch and read back when its
     * result arrives.
     */
    private var outputFilePath: String? = null
    /**
     * Paths of the pages taken so far, in capture order.
     */
    private val pages = ArrayList<String>()

    override fun setLayoutId(): Int = R.layout.qsm_activity_camera_new

    override fun initView(savedInstanceState: Bundle?) {
        // Optional; without it the first page also goes to a new file.
        outputFilePath = intent.getStringExtra("outputFilePath")
        // A missing extra means 0, a document scan.
        contentType = intent.getIntExtra("contentType", 0)
        mViewModel = ViewModelProvider(this, QSMViewModelFactory())[FastCameraViewModel::class.java]
    }

    override fun initData() {
        // The preview gets the id as an Int, and this screen closes so back does not return to the
        // camera.
        mViewModel.id.observe(this) {
            startActivity(Intent(this, QSMPhotoPreviewActivity::class.java).putExtra("id", it.toInt()))
            finish()
        }
        // Every type but ID scan goes straight to the camera with no card type.
        if (contentType != 1) {
            takePicture()
            return
        }
        // ID scans first load the card types and offer them by name; cancelling the list ends the
        // screen without taking a picture.
        mViewModel.cardTypes.observe(this) { types ->
            val names = types.map { it.name }.toTypedArray()
            AlertDialog.Builder(this).setTitle("选择证件类型")
                .setItems(names) { _, which ->
                    cardType = names[which]
                    takePicture()
                }
                .setOnCancelListener { finish() }
                .show()
        }
        mViewModel.getCardType()
    }

    /** The first page goes to outputFilePath, later ones to new files. */
    private fun takePicture() {
        val file = if (pages.isEmpty() && outputFilePath != null) File(outputFilePath!!) else QSMFileUtilSup.getSaveFile(this)
        // Remembered so onActivityResult knows which file the camera wrote.
        outputFilePath = file.absolutePath
        startActivityForResult(QSMFileUtilSup.captureIntent(this, file), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        // A cancelled capture ends the screen; pages already taken are not saved as a document.
        if (resultCode != RESULT_OK) {
            finish()
            return
        }
        pages.add(outputFilePath!!)
        // With no card type, as for every type but ID scan, nothing matches below, so one page
        // completes the document.
        val card = cardType ?: ""
        // ID cards and the two-sided card types have a front and a back page.
        if (pages.size < 2 && (card.contains("身份证") || card.contains("户口本(双拼)") || card.contains("卡证(双拼)"))) {
            takePicture()
            return
        }
        // The document name: the card type's name for ID scans, otherwise a fixed name per scan
        // type.
        val name = when (contentType) {
            1 -> card
            2 -> "拍图识字"
            5 -> "印章识别"
            else -> "文档扫描"
        }
        val now = System.currentTimeMillis()
        // The name is followed by the capture time as fourteen digits, from year to second.
        val title = name + SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date(now))
        // The pages are stored as a JSON array of paths, together with the type, card type and
        // capture time.
        mViewModel.insertFile(FileDaoBean(0, title, Gson().toJson(pages), contentType, cardType, now), "insert_file")
    }

    companion object {
        /**
         * Only used to recognise this screen's own camera result.
         */
        private const val REQUEST_CAMERA = 100
    }
}

/*
 * Runs a pick loop. pick launches the gallery or the camera; onActivityResult turns the result
 * into a file and adds its path to picked. It then picks again, asks for an age, or opens the
 * tool's screen and finishes. cameraFile carries the camera's output file from launch to result.
 */
package com.gm.scan.wholes.ui.huoshan.camera

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.huoshan.page.DGJBbfxActivity
import com.gm.scan.wholes.ui.huoshan.page.DGJLzpxfActivity
import com.gm.scan.wholes.ui.huoshan.page.ZMHSRxmhPictureHcActivity
import com.gm.scan.wholes.util.FastRxUtils
import com.gm.scan.wholes.util.FastStatusBarUtil
import com.gm.scan.wholes.util.FastToastUtils
import java.io.File

/**
 * Gets the pictures an AI tool (contentType 11–20) works on from the system gallery, or from the system
 * camera when isCameraToGallery is set: two for 17, one otherwise, plus a target age for 14. Each is copied
 * into a file of the app; then the tool's screen opens with their paths.
 */
class ZMSelectPictureBaseVMActivity : BaseQSMActivity() {

    /**
     * Defaults to 1 when the intent has no contentType; that needs one picture and opens
     * DGJLzpxfActivity.
     */
    private var contentType = 1
    private var isCameraToGallery = false
    /**
     * The paths collected in the current round; their count drives the hint, the next step and
     * which extras openTool sends.
     */
    private val picked = mutableListOf<String>()
    private var cameraFile: File? = null

    override fun setLayoutId(): Int = R.layout.zm_activity_select_picture

    override fun initView(savedInstanceState: Bundle?) {
        FastStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ll_select_picture_all))
        contentType = intent.getIntExtra("contentType", 1)
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        findViewById<ImageView>(R.id.iv_select_picture_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_select_picture_pick).text = if (isCameraToGallery) "拍照" else "从相册选择"
        FastRxUtils.doubleClick(findViewById(R.id.tv_select_picture_pick), object : FastRxUtils.OnEvent {
            override fun onEventClick() = pick()
        })
        showHint()
        // Only the first creation launches the picker by itself; after a recreation, the user
        // presses the button.
        if (savedInstanceState == null) pick()
    }

    override fun initData() {
    }

    private fun needed() = if (contentType == 17) 2 else 1

    private fun showHint() {
        findViewById<TextView>(R.id.tv_select_picture_hint).text =
            if (picked.isEmpty()) "请选择图片" else "请选择第${picked.size + 1}张图片"
    }

    private fun pick() {
        // A full list means the last round ended, for instance when the age dialog was dismissed
        // without a choice, so a new round starts empty.
        if (picked.size >= needed()) picked.clear()
        showHint()
        if (isCameraToGallery) {
            // Falls back to internal files when there is no external files folder; the time in the
            // name keeps each shot apart.
            val file = File(getExternalFilesDir(null) ?: filesDir, "camera_${System.currentTimeMillis()}.jpg")
            cameraFile = file
            startActivityForResult(QSMFileUtilSup.captureIntent(this, file), REQUEST_CAMERA)
        } else {
            startActivityForResult(
                Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                REQUEST_GALLERY
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            // Nothing picked yet: back to the tool's page; otherwise the button picks again.
            if (picked.isEmpty()) finish()
            return
        }
        val file = if (requestCode == REQUEST_CAMERA) cameraFile else data?.data?.let { copy(it) }
        // A zero-length file counts as a failed read, the same as a null one; picked keeps its
        // earlier paths and the button picks again.
        if (file == null || file.length() == 0L) {
            FastToastUtils.showShort("图片读取失败，请重新选择")
            return
        }
        picked.add(file.absolutePath)
        when {
            // For contentType 17 the first picture gives a size of 1, which is less than 2, so the
            // picker opens again; the second picture opens the tool with both paths.
            picked.size < needed() -> pick()
            contentType == 14 -> chooseAge()
            else -> openTool(-1)
        }
    }

    private fun copy(uri: Uri): File? = try {
        // The picked.size suffix keeps apart two picks made in the same millisecond.
        val file = File(cacheDir, "picked_${System.currentTimeMillis()}_${picked.size}.jpg")
        // openInputStream can return null; !! turns that into an exception, which the catch maps
        // to null.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        null
    }

    private fun chooseAge() {
        AlertDialog.Builder(this).setTitle("选择目标年龄")
            .setItems(AGES.map { "${it}岁" }.toTypedArray()) { _, which -> openTool(AGES[which]) }
            .show()
    }

    private fun openTool(targetAge: Int) {
        val screen = when (contentType) {
            11 -> ZMHSRxmhPictureHcActivity::class.java
            18 -> DGJBbfxActivity::class.java
            else -> DGJLzpxfActivity::class.java
        }
        val intent = Intent(this, screen).putExtra("contentType", contentType).putExtra("imageUri", picked[0])
        if (contentType == 17) intent.putExtra("imageUri_one", picked[1])
        if (contentType == 14) intent.putExtra("target_age", targetAge)
        startActivity(intent)
        // Finishing means back from the tool's screen skips this picker.
        finish()
    }

    private companion object {
        const val REQUEST_GALLERY = 1
        const val REQUEST_CAMERA = 2
        val AGES = listOf(5, 10, 20, 30, 40, 50, 60, 70, 80)
    }
}

/*
 * Takes a photo with the system camera into a file, shows it, and sends it with the chosen source
 * and target language to FastCameraViewModel.getTranslation. The view model's translation and
 * tanslationsError LiveData then fill the result text. A retake or a language swap runs the same
 * path again on the current picture. An OCR token must exist in QSMAppConfig before a request, so
 * translate first fetches one through QSMOcrUtilSup and calls itself again on success. Cancelling
 * when no picture has been taken yet closes the screen.
 */
package com.gm.scan.wholes.ui.translate

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.gm.scan.wholes.R
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.util.FastToastUtils
import com.gm.scan.wholes.vm.FastCameraViewModel
import com.gm.scan.wholes.vm.QSMViewModelFactory
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Photo translation: a picture from the system camera is sent for translation and the result shown. */
class QSMCameraTranslateActivity : BaseQSMActivity() {
    private lateinit var mViewModel: FastCameraViewModel
    /**
     * file is the target of the capture in progress; picture is the last capture that succeeded,
     * so a cancelled retake keeps the previous one on screen and in use.
     */
    private var file: File? = null
    private var picture: File? = null
    /**
     * Codes sent as the from and to form fields; showLanguages only tells "zh" apart from every
     * other code.
     */
    private var from = "zh"
    private var to = "en"

    override fun setLayoutId(): Int = R.layout.qsm_activity_camera_translate

    override fun initView(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this, QSMViewModelFactory())[FastCameraViewModel::class.java]
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_retake).setOnClickListener { takePicture() }
        findViewById<View>(R.id.tv_swap).setOnClickListener {
            // Swaps the codes: the value of to is read first, then also sets to from the old from,
            // so from=zh, to=en becomes from=en, to=zh. Labels and translation are then refreshed.
            from = to.also { to = from }
            showLanguages()
            translate()
        }
    }

    override fun initData() {
        showLanguages()
        mViewModel.translation.observe(this) {
            findViewById<TextView>(R.id.tv_result).text = it.sumDst
        }
        // Only a true value shows the failure; translate also sets true when fetching the token
        // fails.
        mViewModel.tanslationsError.observe(this) {
            if (it) {
                findViewById<TextView>(R.id.tv_result).text = "翻译失败"
                FastToastUtils.showShort("翻译失败，请重试")
            }
        }
        takePicture()
    }

    private fun showLanguages() {
        findViewById<TextView>(R.id.tv_from).text = if (from == "zh") "中文" else "英文"
        findViewById<TextView>(R.id.tv_to).text = if (to == "zh") "中文" else "英文"
    }

    private fun takePicture() {
        file = QSMFileUtilSup.getSaveFile(this)
        // The camera writes the photo into file, and the outcome arrives in onActivityResult under
        // REQUEST_CAMERA.
        startActivityForResult(QSMFileUtilSup.captureIntent(this, file!!), REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        if (resultCode == RESULT_OK) {
            picture = file
            Glide.with(this).load(picture).into(findViewById<ImageView>(R.id.iv_picture))
            translate()
        } else if (picture == null) {
            // Cancelled before any picture was taken: nothing to translate.
            finish()
        }
    }

    /** Fetches the OCR token first when there is none, then sends the picture. */
    private fun translate() {
        // Nothing is sent before the first picture exists, for example on a swap.
        val image = picture ?: return
        if (!QSMAppConfig.hasGotToken()) {
            QSMOcrUtilSup.initOcr(this, object : QSMOcrUtilSup.InitListener {
                override fun onResult(bool: Boolean?) {
                    // bool is nullable, so only an explicit true retries; false or null reports
                    // through tanslationsError.
                    if (bool == true) translate() else mViewModel.tanslationsError.value = true
                }
            })
            return
        }
        findViewById<TextView>(R.id.tv_result).text = "翻译中…"
        val fields = hashMapOf<String, RequestBody>("from" to from.toRequestBody(), "to" to to.toRequestBody(), "v" to "3".toRequestBody())
        // The photo is sent as the "image" part under its own file name, typed as JPEG.
        val part = MultipartBody.Part.createFormData("image", image.name, image.asRequestBody("image/jpeg".toMediaType()))
        mViewModel.getTranslation(QSMAppConfig.token, fields, part)
    }

    companion object {
        private const val REQUEST_CAMERA = 100
    }
}

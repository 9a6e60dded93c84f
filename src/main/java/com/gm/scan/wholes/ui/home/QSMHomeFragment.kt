/*
 * Builds the home tab at runtime by inflating one text row per feature into two containers. Scan
 * rows go through toCamera, which checks the network and the OCR token before it opens the camera
 * screen with a new output file and a contentType. The translate row and the AI tool rows open
 * their screens directly, and each AI row passes its own contentType.
 */
package com.gm.scan.wholes.ui.home

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.gm.scan.wholes.R
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.camera.QSMCameraNewActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.ui.huoshan.page.DGJFunctionalDisplayActivity
import com.gm.scan.wholes.ui.translate.QSMCameraTranslateActivity
import com.gm.scan.wholes.util.isInternetAvailable

/** Home tab: one entry per feature, the scans first, then the AI photo tools. */
class QSMHomeFragment : BaseQSMFragment() {

    override fun setLayoutResId(): Int = R.layout.duod_fragment_home_sup

    override fun initView() {
        val scans = requireView().findViewById<LinearLayout>(R.id.ll_scan)
        addEntry(scans, "文档扫描") { toCamera(0) }
        addEntry(scans, "证件扫描") { toCamera(1) }
        addEntry(scans, "拍图识字") { toCamera(2) }
        addEntry(scans, "印章识别") { toCamera(5) }
        addEntry(scans, "拍照翻译") { startActivity(Intent(requireContext(), QSMCameraTranslateActivity::class.java)) }
        // The titles DGJFunctionalDisplayActivity shows for contentType 11 to 20.
        val tools = listOf("漫画脸", "老照片修复", "智能变美", "人像年龄变换", "活照片", "人像抠图", "人像融合", "百变发型", "图片评分", "图片拉伸恢复")
        val aiTools = requireView().findViewById<LinearLayout>(R.id.ll_ai)
        // The list index gives the type: the first title is 11, the seventh (人像融合) is 17 and the
        // last is 20.
        tools.forEachIndexed { i, title ->
            addEntry(aiTools, title) {
                startActivity(Intent(requireContext(), DGJFunctionalDisplayActivity::class.java).putExtra("contentType", 11 + i))
            }
        }
    }

    override fun initData() {
    }

    private fun addEntry(parent: LinearLayout, title: String, action: () -> Unit) {
        // The row is inflated against parent but not attached, so it gets the container's layout
        // params; addView attaches it.
        val entry = layoutInflater.inflate(R.layout.duod_item_home_entry_sup, parent, false) as TextView
        entry.text = title
        entry.setOnClickListener { action() }
        parent.addView(entry)
    }

    /** As MainActivity's scan shortcuts: a network is needed, and the OCR token is fetched first when missing. */
    private fun toCamera(contentType: Int) {
        // Stops here with a short toast that asks the user to check the connection.
        if (!requireContext().isInternetAvailable()) {
            Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            return
        }
        if (!QSMAppConfig.hasGotToken()) {
            // The camera opens only when the fetch stored a token; on failure, nothing happens.
            QSMOcrUtilSup.initOcr(requireContext(), object : QSMOcrUtilSup.InitListener {
                override fun onResult(bool: Boolean?) {
                    if (bool!!) openCamera(contentType)
                }
            })
        } else {
            openCamera(contentType)
        }
    }

    private fun openCamera(contentType: Int) {
        val intent = Intent(requireContext(), QSMCameraNewActivity::class.java)
        // Each call names a new file after the current time in the app's files folder, for the
        // camera screen to write into.
        intent.putExtra("outputFilePath", QSMFileUtilSup.getSaveFile(requireContext()).absolutePath)
        intent.putExtra("contentType", contentType)
        startActivity(intent)
    }
}

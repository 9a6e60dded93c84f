/*
 * Shows an introduction screen for one feature, picked by the "contentType" extra, then sends the
 * user on to picture selection once storage permissions are granted. initView reads the extra into
 * intentType, fills in the title, the message and either a Lottie animation or a static image, and
 * wires up the back and use buttons. Tapping use runs checkAndRequestPermission. On the first tap
 * it asks the system for permission; on later taps it only checks the current grant. A grant leads
 * to toEditType, which forwards intentType and closes this screen; a denial opens a tip dialog
 * that leads to the app settings. The lifecycle overrides pause, resume and cancel the animation
 * in step with the activity.
 */
package com.gm.scan.wholes.ui.huoshan.page

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.huoshan.DGJPermissionsTipDialog
import com.gm.scan.wholes.ui.huoshan.camera.ZMSelectPictureBaseVMActivity
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.util.FastRxUtils
import com.gm.scan.wholes.util.FastStatusBarUtil
import com.gm.scan.wholes.util.ZMPermissionUtil
import app.core.observer.PermissionRequester
import app.core.observer.PermissionResult
import io.reactivex.functions.Consumer

class DGJFunctionalDisplayActivity : BaseQSMActivity() {

    /**
     * Starts at 1 and is overwritten in initView. It is forwarded unchanged as "contentType" to
     * the picker. A missing extra keeps 1, which no branch of the when matches, so the layout
     * keeps its default content.
     */
    private var intentType = 1
    /**
     * Holds only the most recently built dialog; showPermissionDialog builds a new one on each
     * call.
     */
    private var wmPermissionsDialog: DGJPermissionsTipDialog? = null
    /**
     * The same pair is used to check the grant in isGran and, spread with *, to request it from
     * PermissionRequester.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {

        // The flag is stored through FastMmkvUtil and is set to true before the first request.
        // Every tap after that, including later openings of this screen, takes this branch, which
        // never shows the system prompt again.
        if (FastMmkvUtil.getBoolean("isHomeFragmentReqPer"))
        {
            // If the storage pair counts as granted, the user goes straight on; otherwise only the
            // tip dialog can lead them to grant it in settings.
            if (ZMPermissionUtil.isGran(storagePermissions, this))
            {
                toEditType()
            }
            else
            {
                showPermissionDialog()
            }
        }
        else
        {
            // Only ask through the system prompt the first time; later taps go to the tip dialog
            FastMmkvUtil.set("isHomeFragmentReqPer", true)
            // The returned subscription is not kept, which is why CheckResult is suppressed. Only
            // a grant continues to toEditType; both kinds of denial open the same tip dialog.
            PermissionRequester(this).request(*storagePermissions)
                .subscribe(
                    Consumer<PermissionResult> {
                        if (it.granted) {
                            toEditType()
                        } else if (it.shouldShowRationale) {
                            showPermissionDialog()
                        } else {
                            showPermissionDialog()
                        }
                    }
                )
        }
    }

    private fun showPermissionDialog() {
        // Choosing sure only opens the system settings. Nothing here checks the grant again on
        // return, so the user has to tap use again, which then goes through the isGran branch.
        wmPermissionsDialog = DGJPermissionsTipDialog(this, 2)
        wmPermissionsDialog!!.setOnSelectButtonListener(object : DGJPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                ZMPermissionUtil.GoToSetting(this@DGJFunctionalDisplayActivity)
            }
        })
        wmPermissionsDialog!!.show()
    }

    private fun toEditType()
    {
        // The picker starts and this screen finishes only when loadInter runs the block, so
        // nothing happens until loadInter calls back.
        loadInter(this) {
            var intent = Intent(this, ZMSelectPictureBaseVMActivity::class.java)
            // The picker gets the same contentType this screen was opened with, and
            // isCameraToGallery is always false from here.
            intent.putExtra("contentType", intentType)
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            // Closing the introduction after the launch keeps it from staying under the picker.
            finish()
        }
    }

    /**
     * Nothing to load; all setup happens in initView.
     */
    override fun initData() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_functional_display;
    }

    override fun initView(savedInstanceState: Bundle?) {
        // setPaddingSmart adds padding to the root layout so its content clears the status bar.
        val fl = findViewById<LinearLayout>(R.id.ll_functional_display_all)
        FastStatusBarUtil.setPaddingSmart(this, fl)

        // The back and use buttons are wired only inside this check, so with a null intent neither
        // reacts.
        if (intent != null) {
            intentType = intent.getIntExtra("contentType", 1)

            // For values 11 to 18, the title and message are set and a Lottie animation is loaded
            // and played from its assets folder; for example, 13 uses display_znbm/images with
            // display_znbm/data.json. Values 19 and 20 set a mipmap on iv_functional_display and
            // leave the animation view alone. Any other value leaves the layout text unchanged.
            when (intentType) {
                11 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text = "一键生成专属你的漫画神颜"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_mhl/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_mhl/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                12 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text = "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_lzp/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_lzp/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                13 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_znbm/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_znbm/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                14 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text = "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_nlbh/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_nlbh/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                15 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_hzp/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_hzp/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                16 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_rxkt/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_rxkt/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                17 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text = "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_rxrh/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_rxrh/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                18 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text = "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder(
                        "display_bbfx/images"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation(
                        "display_bbfx/data.json"
                    )
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
                }
                19 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片评分"
                    findViewById<TextView>(R.id.functional_display_message).text = "AI智能打分，精确解析图片质量"
                    findViewById<ImageView>(R.id.iv_functional_display).setImageResource(R.mipmap.icon_pic_mark)
                }
                20 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片拉伸恢复"
                    findViewById<TextView>(R.id.functional_display_message).text = "自动识别图像，修复过度拉伸"
                    findViewById<ImageView>(R.id.iv_functional_display).setImageResource(R.mipmap.icon_pic_recover)
                }
            }

            // Both buttons are hooked up through FastRxUtils.doubleClick, which delivers clicks
            // through the OnEvent callback rather than a plain click listener.
            FastRxUtils.doubleClick(
                findViewById<ImageView>(R.id.functional_display_back),
                object : FastRxUtils.OnEvent {
                    override fun onEventClick()
                    {
                        finish()
                    }
                }
            )
            FastRxUtils.doubleClick(
                findViewById<TextView>(R.id.tv_functional_display_immediate_use),
                object : FastRxUtils.OnEvent {
                    override fun onEventClick() {
                        // Each tap runs the whole permission flow again, so a permission granted
                        // in settings is picked up on the next tap.
                        checkAndRequestPermission()
                    }
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy still finds the view, because the activity keeps its
        // content view; it stops an animation that would otherwise go on running.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation()
    }

    override fun onPause()
    {
        super.onPause()
        // Pausing keeps the current frame, so resumeAnimation in onResume continues from that
        // frame instead of restarting. For 19 and 20, which never started an animation, both calls
        // act on an idle view.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onResume()
    {
        super.onResume()
        // onResume follows every pause, also one without a stop (a system permission prompt).
        findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
    }
}

/*
 * Runs the launch screen: it loads agreement URLs into key-value storage, gets consent, then
 * prepares the app and opens MainActivity. initView starts getAgreementList, then calls next at
 * once when consent was saved earlier, or shows QSMAgreementDialog and waits. onAgree saves
 * consent, initialises the SDK and calls next, while onDelay finishes the activity. next stores
 * account keys, registers launcher shortcuts and posts mGoMainTask on mHandler with a 4000 ms
 * delay. onDestroy removes that task so a destroyed splash does not open MainActivity.
 */
package com.gm.scan.wholes.ui.splash

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.gm.scan.wholes.R
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.apiFast.QSMRetrofitClient
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.ui.MainActivity
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.util.FastChannelUtil
import com.gm.scan.wholes.util.FastLogUtils
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.util.FastSPUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import accountsdk.core.service.AccountInfoCallback
import accountsdk.core.service.PermissionRequester

class SplashActivityZs : BaseQSMActivity() {

    /**
     * Created on the activity's thread, so mGoMainTask runs on the main looper.
     */
    private val mHandler = Handler()

    private val handler = Handler(Looper.getMainLooper())

    private val mGoMainTask = object : Runnable {
        override fun run() {
            FastLogUtils.eTag("splash", "goMain")
            openHome()
        }
    }

    /**
     * Each shortcut carries its type under the "intent" extra. The NEW_TASK flag lets the launcher
     * start MainActivity from outside any task.
     */
    private fun createIntent(type: String?): Intent {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("intent", type)

        return intent
    }
    /**
     * Runs only on API 25 and above, and only once per install because of the "isShortcutCreated"
     * flag. The flag is written after dynamicShortcuts succeeds, so an exception before that point
     * leaves it false and the next launch tries again.
     */
    private fun createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                val isShortcutCreated =
                    FastSPUtils.getInstance().getBoolean("isShortcutCreated", false);
                if (!isShortcutCreated) {
                    val shortcutManager = getSystemService(
                        ShortcutManager::class.java
                    )
                    //创建第一个shortcutInfo
                    val shortcutInfo1 = createShortcutInfo(
                        "证件扫描",
                        "证件扫描",
                        1,
                        R.mipmap.icon_scan_document,
                        "zjsm"
                    );
                    //创建第二个shortcutInfo
                    val shortcutInfo2 = createShortcutInfo(
                        "图片拉伸修复",
                        "图片拉伸修复",
                        2,
                        R.mipmap.icon_lzpxf,
                        "tplsxf"
                    );
                    //创建第三个shortcutInfo
                    val shortcutInfo3 = createShortcutInfo(
                        "拍照翻译",
                        "拍照翻译",
                        3,
                        R.mipmap.ic_pzfy,
                        "pzfy"
                    );
                    //创建第四个shortcutInfo
                    val shortcutInfo4 = createShortcutInfo(
                        "拍图识字",
                        "拍图识字",
                        4,
                        R.mipmap.ic_ptsz,
                        "DCScan"
                    );

                    // Null infos are skipped, so the list holds only the shortcuts that were
                    // built.
                    val shortcutInfoList: MutableList<ShortcutInfo> = ArrayList()
                    shortcutInfo1?.let { shortcutInfoList.add(it) }
                    shortcutInfo2?.let { shortcutInfoList.add(it) }
                    shortcutInfo3?.let { shortcutInfoList.add(it) }
                    shortcutInfo4?.let { shortcutInfoList.add(it) }
                    // Assigning dynamicShortcuts replaces the app's entire dynamic shortcut set
                    // with these four entries.
                    shortcutManager?.dynamicShortcuts = shortcutInfoList
                    FastSPUtils.getInstance().put("isShortcutCreated", true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns null below API 25, which the caller filters out.
     */
    private fun createShortcutInfo(
        shortcutId: String,
        text: String,
        rank: Int,
        iconRes: Int,
        intentType: String?
    ): ShortcutInfo? {
        var shortcutInfo: ShortcutInfo? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val intent: Intent? = createIntent(intentType)
            if (intent != null) {
                shortcutInfo = ShortcutInfo.Builder(this, shortcutId)
                    .setShortLabel(text)
                    .setLongLabel(text.toString())
                    .setRank(rank)
                    .setIcon(Icon.createWithResource(this, iconRes))
                    .setIntent(intent)
                    .build()
            }
        }
        return shortcutInfo
    }

    override fun initData() {

    }

    /**
     * Each callback writes the keys it receives into MMKV. callshowInfro and jishuInfro both write
     * "appkey", so whichever runs last keeps its value.
     */
    private fun getAccountInfro(){
        PermissionRequester.requestAccountInfo("qsm", false,"YOUR_APP_ID",object :AccountInfoCallback(){
            override fun baiduInfro(ak: String?, sk: String?) {
                FastMmkvUtil.set("baidu_ak",ak)
                FastMmkvUtil.set("baidu_sk",sk)
            }

            override fun callshowInfro(appkey: String?) {
                FastMmkvUtil.set("appkey",appkey)
            }

            override fun jishuInfro(appkey: String?) {
                FastMmkvUtil.set("appkey",appkey)
            }

            override fun zijieInfro(ak: String?, sk: String?) {
                FastMmkvUtil.set("huoshan_ak",ak)
                FastMmkvUtil.set("huoshan_sk",sk)
            }

        })
    }
    private fun getAgreementList() {
        // One channel gets fixed agreement URLs written at once; every other channel fetches them
        // from the server.
        if (FastChannelUtil.getChannel(this) == "baidu") {
            FastMmkvUtil.set("privacy_agreement","https://h5.publisher-a.example/protocol-config/qsm/6e780bc42d8e42a49d5ab1158037e3f9.html")
            FastMmkvUtil.set("user_agreement","https://h5.publisher-a.example/protocol-config/qsm/9c9e44d1438d4ae79c18dbd8ed461d7e.html")
            FastMmkvUtil.set("sdk_list_agreement","https://h5.publisher-b.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
            FastMmkvUtil.set("detailed_list_agreement","https://h5.publisher-b.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
        }else{
            // The request runs on the IO dispatcher in its own scope, independent of this
            // activity's lifecycle.
            CoroutineScope(Dispatchers.IO).launch {
                val result = try {
                    QSMRetrofitClient(1)
                        .service
                        .getAgreementConfig()
                } catch (e: Exception) {
                    // If the request fails, no key is written, and previously stored URLs remain
                    // in use.
                    return@launch // 如果请求失败，则直接返回
                }
                try {
                    // Each item is mapped by protocolType: 1 goes to privacy_agreement, 2 to
                    // user_agreement, 7 to sdk_list_agreement and 8 to detailed_list_agreement.
                    // For example, an item with type 7 updates only sdk_list_agreement. Other
                    // types are ignored, and if a type repeats, the later item wins.
                    if (result.code == 200 && result.data != null) {
                        result.data?.forEach {
                            if (it!=null && it.protocolType != null && it.protocolType == 1) {
                                FastMmkvUtil.set("privacy_agreement",it.protocolUrl)
                            }
                            if (it!=null && it.protocolType != null && it.protocolType == 2) {
                                FastMmkvUtil.set("user_agreement",it.protocolUrl)
                            }
                            if (it!=null && it.protocolType != null && it.protocolType == 7) {
                                FastMmkvUtil.set("sdk_list_agreement",it.protocolUrl)
                            }
                            if (it!=null && it.protocolType != null && it.protocolType == 8) {
                                FastMmkvUtil.set("detailed_list_agreement",it.protocolUrl)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // 解析失败时忽略，保留已有协议地址
                }
            }
        }



    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_splash_sup
    }

    /**
     * Finishing after startActivity removes the splash from the back stack.
     */
    private fun openHome() {
        val intent = Intent(this@SplashActivityZs, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }

    /**
     * The agreement fetch is asynchronous, so the dialog's links read whatever URLs are stored at
     * the moment of the tap.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //下载协议列表
        getAgreementList()


        // Consent is saved by saveAgreement(true) in onAgree, so later launches skip the dialog.
        if(QSMAppConfig.isAgree){
            next()
        }else{
            QSMAgreementDialog.showAgreementDialog(this, object : QSMAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    // Consent is saved before initSDK and next, so it stays recorded even if the
                    // user leaves during the delay.
                    QSMAppConfig.saveAgreement(true)
                    (QSMMyApplication.CONTEXT as QSMMyApplication).initSDK()
                    next()
                }
                override fun onDelay() {
                    finish()
                }
            })
        }


    }

     /**
      * Called only after consent; MainActivity opens 4000 ms later unless onDestroy removes the
      * task first.
      */
     fun next(){
         getAccountInfro()
         createShortcut()


        //隐私同意后执行
        mHandler.postDelayed(mGoMainTask, 4000)
    }


    /**
     * Removing mHandler's callbacks cancels a pending mGoMainTask.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null); // 在销毁时清除所有回调和消息，避免资源泄漏
        mHandler.removeCallbacksAndMessages(null)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Swallowing back means the user cannot leave during the delay, and back cannot skip the
        // consent step either.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true // 阻止返回键的默认处理
        }
        return super.onKeyDown(keyCode, event)
    }

}

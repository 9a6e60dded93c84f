/*
 * Stand-in for the account/config SDK's entry point (a sign-in and configuration service that
 * hands an app its service keys). Instead of asking that service it reads the keys written in
 * account-keys.properties (beside this file, on the class path) and hands them out on the main
 * thread, as the SDK's answer would arrive.
 */
package accountsdk.core.service

import android.os.Handler
import android.os.Looper
import java.util.Properties

object PermissionRequester {

    /**
     * Hands [callback] the keys of product [product] ("<product>.<name>" entries of the settings
     * file). The test flag and the app id only identify the caller to the real service; the
     * stand-in keeps one key set per product.
     */
    @JvmStatic
    fun requestAccountInfo(product: String, isTest: Boolean, appId: String, callback: AccountInfoCallback) {
        val keys = Properties()
        PermissionRequester::class.java.getResourceAsStream("account-keys.properties")?.use { keys.load(it) }
        fun key(name: String): String? = keys.getProperty("$product.$name")
        Handler(Looper.getMainLooper()).post {
            if (key("baidu_ak") != null) callback.baiduInfro(key("baidu_ak"), key("baidu_sk"))
            key("callshow_appkey")?.let { callback.callshowInfro(it) }
            key("jishu_appkey")?.let { callback.jishuInfro(it) }
            if (key("zijie_ak") != null) callback.zijieInfro(key("zijie_ak"), key("zijie_sk"))
        }
    }
}

/*
 * Wraps one asynchronous token request. initOcr builds the URL from the remote_oauth_url string
 * and the two stored keys, and enqueues the request on a shared client. The failure path and the
 * response path both end in report, which moves to the main thread before it touches QSMAppConfig
 * or any listener.
 */
package com.gm.scan.wholes.ui.fastscan

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gm.scan.wholes.R
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.util.FastMmkvUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** Gets the OCR access token (OAuth client credentials baidu_ak / baidu_sk) and keeps it in QSMAppConfig. */
object QSMOcrUtilSup {

    interface InitListener {
        fun onResult(bool: Boolean?)
    }

    interface TokenListener {
        fun onResult(result: String?)
    }

    /**
     * One client serves every call, so all calls share its connection pool and threads.
     */
    private val client = OkHttpClient()

    /**
     * Always asks for a fresh token. On the main thread initListener hears whether one came back and
     * tokenListener gets it (null on failure, which keeps the stored token).
     */
    fun initOcr(context: Context, initListener: InitListener?, tokenListener: TokenListener? = null) {
        val url = context.getString(R.string.remote_oauth_url).toHttpUrl().newBuilder()
            .addQueryParameter("grant_type", "client_credentials")
            .addQueryParameter("client_id", FastMmkvUtil.getString("baidu_ak"))
            .addQueryParameter("client_secret", FastMmkvUtil.getString("baidu_sk"))
            .build()
        client.newCall(Request.Builder().url(url).post(FormBody.Builder().build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = report(null)

            // use closes the response on every path. A missing body, bad JSON or an absent
            // access_token all end as null, because optString gives an empty string and ifEmpty
            // turns that into null.
            override fun onResponse(call: Call, response: Response) = report(response.use {
                runCatching { JSONObject(it.body!!.string()).optString("access_token") }.getOrNull()
            }?.ifEmpty { null })

            private fun report(token: String?) {
                // Posting to the main looper lets the listeners touch views directly.
                Handler(Looper.getMainLooper()).post {
                    if (token != null) QSMAppConfig.token = token
                    initListener?.onResult(token != null)
                    tokenListener?.onResult(token)
                }
            }
        })
    }
}

/*
 * Builds a Retrofit QSMApiService for one base URL, while every instance shares a single
 * OkHttpClient. That client is created lazily on first use, after QSMMyApplication has set
 * CONTEXT, and its interceptor adds the same headers to every call.
 */
package com.gm.scan.wholes.apiFast

import com.gm.scan.wholes.R
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.util.FastAppUtils
import com.gm.scan.wholes.util.FastChannelUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * type picks the base URL from the remote_base_urls setting (1 = the first). Every request carries
 * the common headers: app version, channel and package name.
 */
class QSMRetrofitClient(type: Int) {

    /**
     * type - 1 turns the one-based type into an array index, so type 2 reads the second URL; a
     * type outside 1..size throws during construction.
     */
    val service: QSMApiService = Retrofit.Builder()
        .baseUrl(QSMMyApplication.CONTEXT.resources.getStringArray(R.array.remote_base_urls)[type - 1])
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(QSMApiService::class.java)

    companion object {
        private val client: OkHttpClient by lazy {
            val context = QSMMyApplication.CONTEXT
            // Read only once, by the lazy block, so these values stay fixed for the life of the
            // process.
            val headers = mapOf<String, Any>(
                "appVersion" to FastAppUtils.getAppVersionName(),
                "channel" to FastChannelUtil.getChannel(context),
                "packageName" to context.packageName
            )
            OkHttpClient.Builder().addInterceptor(QSMHttpCommonInterceptor(headers)).build()
        }
    }
}

/*
 * Exercises the remote data layer against the test server, which @Before starts for every test. It
 * covers the splash screen storing agreement URLs, the feedback ViewModel, QSMRemoteDataSource
 * turning replies and failures into QSMResultData, the common header interceptor and the OCR token
 * fetch. Results are observed through what lands in FastMmkvUtil, QSMAppConfig and the ViewModel's
 * LiveData.
 */
package com.gm.scan.wholes.remote

import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.apiFast.QSMHttpCommonInterceptor
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.bean.QSMSupUpdateRequest
import com.gm.scan.wholes.bean.base.QSMResultData
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.repository.datasource.QSMRemoteDataSource
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.ui.splash.SplashActivityZs
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.vm.FastFeedbackViewModelSup
import com.gm.scan.wholes.vm.QSMViewModelFactory
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class RemoteDataTest {

    @Before
    fun server() = TestSupport.startServer()

    @Test
    fun splashStoresTheAgreementList() {
        Robolectric.buildActivity(SplashActivityZs::class.java).setup()
        // The wait is keyed on detailed_list_agreement alone, so the privacy check relies on that
        // value being written no later.
        TestSupport.waitUntil { FastMmkvUtil.getString("detailed_list_agreement").isNotEmpty() }
        assertEquals("http://localhost:18089/page/1", FastMmkvUtil.getString("privacy_agreement"))
        assertEquals("http://localhost:18089/page/8", FastMmkvUtil.getString("detailed_list_agreement"))
    }

    @Test
    fun feedbackReachesTheViewModel() {
        val vm = QSMViewModelFactory().create(FastFeedbackViewModelSup::class.java)
        // The text has 4 characters, and the expected echo states that count: "（4字）：" followed by
        // the text.
        vm.getFeedback(QSMSupFeedbackBean("识别很准"))
        TestSupport.waitUntil { vm.feedback.value != null }
        assertTrue(vm.feedback.value!!.contains("（4字）：识别很准"))
    }

    @Test
    fun dataSourceBranches() = runBlocking {
        val source = QSMRemoteDataSource()
        assertEquals(1, (source.getUpdateStatu(QSMSupUpdateRequest("0.9.3", "")) as QSMResultData.Success).data.status)
        assertEquals(0, (source.getUpdateStatu(QSMSupUpdateRequest("1.0.0", "")) as QSMResultData.Success).data.status)
        // code 400 in the reply, then a call that throws (HTTP 400)
        assertTrue((source.feedback(QSMSupFeedbackBean(" ")) as QSMResultData.Error).exception is IOException)
        assertTrue((source.getUpdateStatu(QSMSupUpdateRequest("", "")) as QSMResultData.Error).exception is HttpException)
    }

    @Test
    fun interceptorAddsHeadersAndPassesTheBody() {
        var sent: Request? = null
        // The Int 3 must arrive as the header text "3". OkHttp runs network interceptors after
        // application interceptors, so sent holds the request with the added headers.
        val client = OkHttpClient.Builder().addInterceptor(QSMHttpCommonInterceptor(mapOf("channel" to "test", "n" to 3)))
            .addNetworkInterceptor { sent = it.request(); it.proceed(it.request()) }.build()
        val page = client.newCall(Request.Builder().url("http://localhost:18089/page/2").build()).execute().body!!.string()
        assertEquals("test", sent!!.header("channel"))
        assertEquals("3", sent!!.header("n"))
        // The page body passes through the interceptor unchanged.
        assertTrue(page.contains("<h1>用户协议</h1>"))
    }

    @Test
    fun ocrTokenFromTheKeys() {
        var ok: Boolean? = null
        val listener = object : QSMOcrUtilSup.InitListener {
            override fun onResult(bool: Boolean?) { ok = bool }
        }
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        QSMOcrUtilSup.initOcr(QSMMyApplication.CONTEXT, listener)
        TestSupport.waitUntil { ok != null }
        val token = QSMAppConfig.token
        // The first fetch succeeds and leaves a token in QSMAppConfig.
        assertTrue(ok!! && token.startsWith("24."))
        FastMmkvUtil.set("baidu_sk", "wrong-secret")
        // Reset so the wait sees the second answer. With a wrong secret the fetch reports false
        // and the earlier token stays.
        ok = null
        QSMOcrUtilSup.initOcr(QSMMyApplication.CONTEXT, listener)
        TestSupport.waitUntil { ok != null }
        assertTrue(!ok!! && QSMAppConfig.token == token)
    }
}

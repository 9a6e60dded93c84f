/*
 * Checks that each recognition call of FastCameraViewModel, and each helper class that wraps one,
 * publishes the server's parsed reply to its LiveData. The @Before step starts the test server,
 * stores the key pair and blocks until initOcr hands back a token, which every request then sends.
 * Each result is read through await. A call with the token "wrong" must leave the old value in
 * place.
 */
package com.gm.scan.wholes.remote

import androidx.lifecycle.LiveData
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.vm.FastCameraViewModel
import com.gm.scan.wholes.vm.BusinessLicenseTask
import com.gm.scan.wholes.vm.CarQualityTask
import com.gm.scan.wholes.vm.LocationIdentyFetch
import com.gm.scan.wholes.vm.QSMViewModelFactory
import com.gm.scan.wholes.vm.RedWineCoroutine
import com.gm.scan.wholes.vm.SealIdentyCoroutine
import com.gm.scan.wholes.vm.StretchRestoreCoroutine
import com.gm.scan.wholes.vm.StretchRestoreTask
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.coroutines.Job
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts with its own
     * ViewModel and empty LiveData.
     */
    private val vm = QSMViewModelFactory().create(FastCameraViewModel::class.java)

    /** A red 16x16 square on a white 80x40 picture. */
    private val picture = png(80) { x, y -> if (x in 10..25 && y in 8..23) 0xC01818 else 0xFFFFFF }
    /**
     * This is a getter, so every use encodes the picture again into a fresh map.
     */
    private val form get() = hashMapOf("image" to Base64.getEncoder().encodeToString(picture))
    private lateinit var token: String

    /**
     * The height is always 40, and paint maps x and y to a 0xRRGGBB colour. The expected values
     * echo this geometry: png(80) with the red-square painter gives an 80x40 picture whose square
     * has its left edge at 10 and a side of 16.
     */
    private fun png(w: Int, paint: (Int, Int) -> Int): ByteArray {
        val img = BufferedImage(w, 40, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until 40) img.setRGB(x, y, paint(x, y))
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /**
     * Reads data.value instead of observing, so it returns whatever the jobs left there once all
     * of them have completed. With no jobs, all{} over the empty array holds from the start.
     */
    private fun <T> await(data: LiveData<T>, vararg jobs: Job): T? {
        TestSupport.waitUntil { jobs.all { it.isCompleted } }
        return data.value
    }

    @Before
    fun token() {
        TestSupport.startServer()
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        var got: String? = null
        QSMOcrUtilSup.initOcr(QSMMyApplication.CONTEXT, null, object : QSMOcrUtilSup.TokenListener {
            override fun onResult(result: String?) { got = result }
        })
        // A listener called with null leaves got null, so the wait goes on.
        TestSupport.waitUntil { got != null }
        token = got!!
    }

    @Test
    fun viewModelPublishesEachAnswer() {
        val seal = await(vm.sealIdentyData, vm.sealIdenty(token, form))!!.result!![0]
        assertEquals("红色圆形章 16x16", seal.major!!.words)
        assertEquals(10, await(vm.locationIdentyData, vm.locationIdenty(token, form))!!.results!![0].location!!.left)
        assertTrue(await(vm.businessLicenseData, vm.businessLicense(token, form))!!.words_result!!["单位名称"]!!.words!!.endsWith("80x40"))
        assertEquals(2, await(vm.carQualityData, vm.carQuality(token, form))!!.result!!.size)
        assertEquals("白葡萄酒", await(vm.redWineData, vm.redWine(token, form))!!.result!!.wineNameCn)
        val restored = await(vm.GXStretchRestoreData, vm.stretchRestore(token, form))!!.image
        // 45 is the height that 16:9 gives for an 80-pixel width: 80 × 9 / 16 = 45, against the
        // original 40.
        assertEquals(45, ImageIO.read(Base64.getDecoder().decode(restored).inputStream()).height) // 2:1 → 16:9
        // a refused call leaves the last answer in place
        val before = vm.sealIdentyData.value
        // assertSame checks identity, so even an equal but new object published after the refused
        // call would fail.
        assertSame(before, await(vm.sealIdentyData, vm.sealIdenty("wrong", form)))
    }

    @Test
    fun helperClassesPublishEachAnswer() {
        val body = HashMap<String, Any>(form)
        // All six jobs start before any waiting, so they run side by side on one shared body. The
        // Fetch and Task classes are called through run() inside a lambda.
        val jobs = arrayOf(
            vm.launchUI(RedWineCoroutine(vm, token, body)), vm.launchUI(SealIdentyCoroutine(vm, token, body)),
            vm.launchUI(StretchRestoreCoroutine(vm, token, body)), vm.launchUI { LocationIdentyFetch(vm, token, body).run() },
            vm.launchUI { BusinessLicenseTask(vm, token, body).run() },
            vm.launchUI { CarQualityTask(vm, token, body).run() })
        // Waits on all six jobs; redWineData only picks the returned value, which is dropped here.
        await(vm.redWineData, *jobs)
        listOf(vm.redWineData, vm.sealIdentyData, vm.GXStretchRestoreData, vm.locationIdentyData, vm.businessLicenseData,
            vm.carQualityData).forEach { assertNotNull(it.value) }
        // Cleared so that the check below proves StretchRestoreTask, started through its invoke
        // operator, published a value of its own.
        vm.GXStretchRestoreData.value = null
        assertNotNull(await(vm.GXStretchRestoreData, vm.launchUI { StretchRestoreTask(vm, token, body)() }))
        val before = vm.redWineData.value
        assertSame(before, await(vm.redWineData, vm.launchUI(RedWineCoroutine(vm, "wrong", body))))
    }

    @Test
    fun translationAndItsFailures() {
        fun translate(token: String, image: ByteArray) = vm.getTranslation(token,
            hashMapOf("from" to "zh".toRequestBody(), "to" to "en".toRequestBody()),
            MultipartBody.Part.createFormData("image", "p.png", image.toRequestBody()))
        assertEquals("Red text area 16x16", await(vm.translation, translate(token, picture))!!.sumDst)
        assertEquals(true, await(vm.tanslationsError, translate("wrong", picture)))
        // Reset so the next check proves that the no-text reply sets the flag again.
        vm.tanslationsError.value = null
        // a plain picture has no text: code 0 with no data
        assertEquals(true, await(vm.tanslationsError, translate(token, png(30) { _, _ -> 0x3366CC })))
    }
}

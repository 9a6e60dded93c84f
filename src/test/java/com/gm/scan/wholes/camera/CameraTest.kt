/*
 * Drives the scanning flow end to end under Robolectric, with no real camera. Each camera request
 * is answered by writing a generated PNG to the file the request names. The preview screen the
 * camera launches is then started by hand from the recorded intent. Tests act on that preview
 * through its buttons and dialogs, and check the files, database rows, clipboard and launched
 * intents that result. Helpers must run in order: scan first, then clicks on its preview, each of
 * which idles long enough for background work to land. Recognition tests store keys in
 * FastMmkvUtil and start TestSupport's server before scanning, and the PDF test installs a shadow
 * that counts pages.
 */
package com.gm.scan.wholes.camera

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.gm.scan.wholes.R
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.dao.QSMFileDao
import com.gm.scan.wholes.dialog.QSMEditContentDialog
import com.gm.scan.wholes.dialog.QSMTextDCDialog
import com.gm.scan.wholes.ui.camera.QSMCameraNewActivity
import com.gm.scan.wholes.ui.camera.QSMPhotoPreviewActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.translate.QSMCameraTranslateActivity
import com.gm.scan.wholes.util.FastMmkvUtil
import java.awt.image.BufferedImage
import java.io.File
import java.io.OutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    /**
     * Shared application context; started intents and the files written for capture results all go
     * through it.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** FileProvider keeps its roots in a static cache, which would still name an earlier test's folders. */
    @Before
    fun clearFileProviderCache() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Answers the screen's camera request: a 120x80 white picture with a block of ink (none when white). */
    private fun answerCamera(activity: Activity, ok: Boolean = true, ink: Int = 0x202020) {
        // Reads the latest startActivityForResult, so the screen must have asked for the camera
        // again since the previous answer.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Empties the recorded started activities, so that a later poll in scan sees only what the
        // screen starts after this result.
        shadowOf(app).clearNextStartedActivities()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // The URI's last path segment is used as a file name under filesDir, so the screen is
        // expected to hand out a URI whose last segment maps there.
        val uri = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val img = BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)
        // The ink block covers x 30..90 and y 20..40 inclusive, which is 61 by 21 pixels; passing
        // 0xFFFFFF leaves the whole page white.
        for (x in 0 until 120) for (y in 0 until 80) img.setRGB(x, y, if (x in 30..90 && y in 20..40) ink else 0xFFFFFF)
        // The file is complete before the result is delivered, so the screen reads a finished
        // picture.
        ImageIO.write(img, "png", File(app.filesDir, uri.lastPathSegment!!))
        // The result intent is null, so the screen can only find the picture in the file it named.
        shadowOf(activity).receiveResult(request, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /**
     * setup runs create, start and resume with the given intent and returns the live activity.
     */
    private inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Scans one document of contentType through the camera screen and opens the preview it starts. */
    private fun scan(contentType: Int, pick: String? = null, ink: Int = 0x202020): QSMPhotoPreviewActivity {
        val camera = start<QSMCameraNewActivity>(Intent(app, QSMCameraNewActivity::class.java)
            .putExtra("outputFilePath", QSMFileUtilSup.getSaveFile(app).absolutePath).putExtra("contentType", contentType))
        // When a card kind is given, the screen first shows a list dialog; the matching item is
        // clicked and one extra capture is answered, so the scan yields two pages.
        if (pick != null) {
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // The position is found by comparing each list item with pick; first throws if no item
            // matches.
            dialog.listView.performItemClick(null, (0 until dialog.listView.count).first { dialog.listView.getItemAtPosition(it) == pick }, 0)
            TestSupport.idle()
            answerCamera(camera)
        }
        // Only the last capture uses the requested ink colour; an earlier side always uses the
        // default.
        answerCamera(camera, ink = ink)
        var next: Intent? = null
        // The preview is launched after background work, so this polls until an intent is recorded
        // and keeps it.
        TestSupport.waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        // Robolectric does not start the next activity by itself, so the captured intent is
        // replayed here.
        val preview = start<QSMPhotoPreviewActivity>(next!!)
        // photos is filled asynchronously after the preview starts, and every test reads it.
        TestSupport.waitUntil { preview.photos != null }
        return preview
    }

    /**
     * Decodes the whole file and returns (width, height); for example, a rotated 120x80 page gives
     * 80 to 120.
     */
    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling 1100 ms lets work that the click posts with a delay, or hands to a worker, finish
        // before the test checks the result.
        TestSupport.idle(1100)
    }

    /** Enters text in the watermark dialog and waits until the preview shows the result. */
    private fun watermark(preview: QSMPhotoPreviewActivity, text: String) {
        click(preview, R.id.tv_watermark)
        val dialog = ShadowDialog.getLatestDialog() as QSMEditContentDialog
        dialog.findViewById<EditText>(R.id.et_content).setText(text)
        dialog.findViewById<View>(R.id.tv_edit_confirm).performClick()
        // For empty text, the marked copy must be dropped and the adapter must show the originals
        // again; otherwise a copy with its own paths must be the one shown.
        TestSupport.waitUntil {
            val market = preview.marketPhotos
            if (text.isEmpty()) market == null && preview.mAdapter.data == preview.photos!!.paths
            else market != null && market.paths != preview.photos!!.paths && preview.mAdapter.data == market.paths
        }
    }

    @Test
    fun cameraSavesDocumentAndPreviewRotatesAndCrops() {
        val preview = scan(0)
        // paths in the database row is text, so the check looks for the page's file name inside
        // it.
        val page = preview.photos!!.paths!![0]
        assertTrue(QSMFileDao.queryAll().single().paths!!.contains(File(page).name))
        assertEquals(listOf(page), preview.mAdapter.data)

        // Rotation rewrites the page at its path, turning 120x80 into 80x120.
        click(preview, R.id.tv_rotate)
        assertEquals(80 to 120, size(preview.photos!!.paths!![0]))

        // Crop shows the crop view; confirming writes a smaller page and hides the view again.
        click(preview, R.id.tv_crop)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.crop_view).visibility)
        click(preview, R.id.tv_crop_sure)
        val (w, h) = size(preview.photos!!.paths!![0])
        // until excludes the upper bound, so a crop that leaves the 80x120 page unchanged fails.
        assertTrue(w in 1 until 80 && h in 1 until 120)
        assertEquals(View.GONE, preview.findViewById<View>(R.id.crop_view).visibility)
    }

    @Test
    fun watermarkMarksACopyAndEmptyTextRestores() {
        val preview = scan(0)
        watermark(preview, "机密文件")
        // The progress dialog reached 100 and was removed, so the marking had finished.
        assertEquals(100, preview.dialogGX!!.progress)
        assertTrue(!preview.dialogGX!!.isAdded)
        val plain = BitmapFactory.decodeFile(preview.photos!!.paths!![0])
        val marked = BitmapFactory.decodeFile(preview.marketPhotos!!.paths!![0])
        // At least one pixel of the 120x80 page must differ, which proves that the original file
        // was not marked itself.
        assertTrue((0 until 120).any { x -> (0 until 80).any { y -> plain.getPixel(x, y) != marked.getPixel(x, y) } })
        click(preview, R.id.tv_rotate) // the marked copy gets the turned page too
        assertEquals(80 to 120, size(preview.marketPhotos!!.paths!![0]))
        // Empty text removes the mark; the wait inside watermark checks that the originals are
        // shown again.
        watermark(preview, "")
    }

    @Test
    fun idCardTakesTwoSidesAndShowsThem() {
        // Picking this list item makes scan answer two captures, one per side.
        val preview = scan(1, "身份证")
        assertEquals(2, preview.photos!!.paths!!.size)
        assertEquals("身份证", preview.cardType)
        // The two-side layout becomes visible and the adapter shows copyPhotos instead of photos.
        click(preview, R.id.tv_two)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.ll_two).visibility)
        assertEquals(preview.copyPhotos!!.paths, preview.mAdapter.data)
    }

    @Test
    fun cancelledCameraSavesNothing() {
        // No output path extra is given; the capture is refused before any page would be saved.
        val camera = start<QSMCameraNewActivity>(Intent(app, QSMCameraNewActivity::class.java).putExtra("contentType", 0))
        answerCamera(camera, ok = false)
        TestSupport.idle()
        // A refused capture finishes the camera screen and leaves no database row.
        assertTrue(camera.isFinishing)
        assertTrue(QSMFileDao.queryAll().isEmpty())
    }

    /** Robolectric has no native PDF writer: this one writes a PDF header and the number of pages finished. */
    @Implements(PdfDocument::class)
    class ShadowPdfDocument {
        /**
         * Counts nativeFinishPage calls; nativeWriteTo appends the count, so one finished page
         * writes "%PDF-1.4 1".
         */
        private var pages = 0
        @Implementation protected fun nativeCreateDocument(): Long = 1
        @Implementation protected fun nativeFinishPage(doc: Long) { pages++ }
        @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4 $pages".toByteArray())
        @Implementation protected fun nativeClose(doc: Long) {}
        companion object {
            @JvmStatic @Implementation protected fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long = 1
        }
    }

    /**
     * This test overrides the class's NATIVE graphics mode with LEGACY, and the PDF shadow is
     * active only here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = [ShadowPdfDocument::class])
    fun sealTextIsRecognisedCopiedAndExported() {
        // The server and keys must be in place before scan, because recognition starts once the
        // preview has its photos.
        TestSupport.startServer()
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        val preview = scan(5)
        // qrtext stays null until recognition returns.
        TestSupport.waitUntil { preview.photos!!.qrtext != null }
        assertTrue(preview.photos!!.qrtext!!.contains("章"))
        assertEquals(preview.photos!!.qrtext, preview.findViewById<TextView>(R.id.tv_qr_text).text.toString())

        // Copy places the recognised text as the first clip item.
        click(preview, R.id.tv_copy)
        val clip = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!
        assertEquals(preview.photos!!.qrtext, clip.getItemAt(0).text.toString())

        // Export opens a dialog showing the same text; its export button writes the PDF and starts
        // an ACTION_VIEW intent with the PDF MIME type.
        click(preview, R.id.tv_export_pdf)
        val dialog = ShadowDialog.getLatestDialog() as QSMTextDCDialog
        assertEquals(preview.photos!!.qrtext, dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_export).performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // As with camera files, the URI's last segment names a file under filesDir.
        val pdf = File(app.filesDir, view.data!!.lastPathSegment!!)
        // The shadow's header plus one finished page, so the text produced exactly one page.
        assertEquals("%PDF-1.4 1", pdf.readText())
    }

    @Test
    fun pictureToTextRecognisesEachPageAndCopiesIt() {
        TestSupport.startServer()
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        // Each pass scans with a different ink colour, waits for recognition, then copies the
        // text.
        val texts = listOf(0x202020, 0xE02020).map { ink ->
            val preview = scan(2, ink = ink)
            TestSupport.waitUntil { preview.photos!!.qrtext != null }
            assertEquals(preview.photos!!.qrtext, preview.findViewById<TextView>(R.id.tv_qr_text).text.toString())
            click(preview, R.id.tv_copy)
            assertEquals(preview.photos!!.qrtext, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
            preview.photos!!.qrtext
        }
        // Both results name the 61x21 block drawn by answerCamera and differ only by ink colour.
        assertEquals(listOf("黑色文字 61x21", "红色文字 61x21"), texts)
    }

    @Test
    fun translationShowsTextOrFailure() {
        TestSupport.startServer()
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        // The translate screen asks for the camera on its own when it starts.
        val screen = start<QSMCameraTranslateActivity>(Intent(app, QSMCameraTranslateActivity::class.java))
        val result = screen.findViewById<TextView>(R.id.tv_result)
        answerCamera(screen)
        // A page with dark ink eventually yields a result that contains the text checked for.
        TestSupport.waitUntil { result.text.contains("text area") }
        // Retake asks for a new capture, which gets an all-white page and ends in the failure
        // text.
        click(screen, R.id.tv_retake)
        answerCamera(screen, ink = 0xFFFFFF)
        TestSupport.waitUntil { result.text.toString() == "翻译失败" }
    }
}

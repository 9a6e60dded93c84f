/*
 * Tests the AI photo tools along their whole path. A display page asks for storage permission
 * before opening the picker. The picker copies the chosen pictures and routes to a tool screen by
 * contentType. Tool screens then call a visual service, reached through TestSupport's server with
 * keys stored in FastMmkvUtil. Inputs are small solid-colour PNGs, so any processing shows up as
 * pixel differences. Results are read from the loading and fail dialogs, from toasts, and from the
 * templates list in FastSPUtils.
 */
package com.gm.scan.wholes.huoshan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.ui.huoshan.DGJPermissionsTipDialog
import com.gm.scan.wholes.ui.huoshan.ZMLoadingDialog
import com.gm.scan.wholes.ui.huoshan.ZMRXMHFailDialog
import com.gm.scan.wholes.ui.huoshan.camera.ZMSelectPictureBaseVMActivity
import com.gm.scan.wholes.ui.huoshan.page.DGJBbfxActivity
import com.gm.scan.wholes.ui.huoshan.page.DGJFunctionalDisplayActivity
import com.gm.scan.wholes.ui.huoshan.page.DGJLzpxfActivity
import com.gm.scan.wholes.ui.huoshan.page.ZMHSRxmhPictureHcActivity
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.util.FastSPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The AI photo tools: display page → permission → picker → tool screen → visual service stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiToolsTest {

    /**
     * Writes a 40x30 PNG of one colour to cacheDir; the default name includes the colour, so the
     * same colour reuses the same file.
     */
    private fun png(color: Int, name: String = "in$color.png"): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private inline fun <reified A : Activity> start(vararg extras: Pair<String, Any>): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        // Int extras stay Int; every other value is stored as its toString, so file paths arrive
        // as strings.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /** The keys that the account stand-in hands out (its settings file). */
    private fun signIn(sk: String = "qsm-visual-secret-key") {
        // The server is started before the keys are stored; passing a different sk makes the later
        // calls fail, as the last part of the styles test relies on.
        TestSupport.startServer()
        FastMmkvUtil.set("huoshan_ak", "qsm-visual-access-key")
        FastMmkvUtil.set("huoshan_sk", sk)
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idles 1100 ms so delayed work and worker results reach the screen before checks.
        TestSupport.idle(1100)
    }

    @Test
    fun displayShowsArtAndAsksStorageBeforeThePicker() {
        // Type 20 shows a still image; type 11 shows a Lottie animation whose composition loads
        // asynchronously, hence the wait.
        val image = start<DGJFunctionalDisplayActivity>("contentType" to 20)
        assertEquals("图片拉伸恢复", image.findViewById<TextView>(R.id.functional_display_title).text)
        assertTrue(image.findViewById<ImageView>(R.id.iv_functional_display).drawable != null)
        val a = start<DGJFunctionalDisplayActivity>("contentType" to 11)
        assertEquals("漫画脸", a.findViewById<TextView>(R.id.functional_display_title).text)
        TestSupport.waitUntil { a.findViewById<LottieAnimationView>(R.id.lottie_functional_display).composition != null }

        // First tap: the system is asked; refused → tip dialog, whose sure opens the app's settings.
        tap(a, R.id.tv_functional_display_immediate_use)
        // The system request is answered directly by calling onRequestPermissionsResult with every
        // permission denied.
        val request = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        TestSupport.idle()
        // A denial leads to the tip dialog, whose confirm button starts the app details settings
        // screen.
        val tip = ShadowDialog.getLatestDialog() as DGJPermissionsTipDialog
        tip.findViewById<View>(R.id.tv_permissions_tip_sure).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)

        // Granted in the settings: the next tap opens the picker with the type.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*a.storagePermissions)
        // Once the permissions have been granted through the application shadow, the same tap
        // skips the request and opens the picker with contentType 11.
        tap(a, R.id.tv_functional_display_immediate_use)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ZMSelectPictureBaseVMActivity::class.java.name, next.component!!.className)
        assertEquals(11, next.getIntExtra("contentType", 0))
    }

    /**
     * The picker starts ACTION_PICK on creation and again for each further picture needed; each
     * answer is a file URI to a PNG of colour Color.BLUE plus its index, so the pictures differ.
     */
    private fun pick(type: Int, pictures: Int): Intent {
        val a = start<ZMSelectPictureBaseVMActivity>("contentType" to type)
        repeat(pictures) {
            val request = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, request.action)
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png(Color.BLUE + it))))
            TestSupport.idle()
        }
        // Type 14 shows a list dialog after picking; item 3 is chosen, and the test below expects
        // target_age 30 from it.
        if (type == 14) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        // The picker finishes once it hands over, and the intent it started is returned.
        assertTrue(a.isFinishing)
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun pickerCopiesThePicturesAndOpensTheToolScreen() {
        // Each type must reach its own screen with the type kept and a non-empty copy of the
        // picture in imageUri.
        mapOf(11 to ZMHSRxmhPictureHcActivity::class.java, 18 to DGJBbfxActivity::class.java,
            12 to DGJLzpxfActivity::class.java).forEach { (type, screen) ->
            val next = pick(type, 1)
            assertEquals(screen.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("contentType", 0))
            assertTrue(File(next.getStringExtra("imageUri")!!).length() > 0)
        }
        // Type 17 takes two pictures, passed as imageUri and imageUri_one, which must be separate
        // files.
        val fusion = pick(17, 2)
        assertNotEquals(fusion.getStringExtra("imageUri"), fusion.getStringExtra("imageUri_one"))
        assertTrue(File(fusion.getStringExtra("imageUri_one")!!).length() > 0)
        assertEquals(30, pick(14, 1).getIntExtra("target_age", 0))
    }

    /**
     * Ends when no loading dialog is showing, meaning the service call has finished either way.
     */
    private fun awaitLoading() = TestSupport.waitUntil {
        ShadowDialog.getShownDialogs().filterIsInstance<ZMLoadingDialog>().none { it.isShowing }
    }

    private fun failed() = ShadowDialog.getShownDialogs().any { it is ZMRXMHFailDialog && it.isShowing }

    @Test
    fun lzpxfShowsTheServiceResultAndSavesItToTemplates() {
        signIn()
        // Type 12 with one picture and type 17 with two; each save adds one template, so the list
        // ends with 2 entries.
        for ((type, extras) in listOf(12 to arrayOf("imageUri" to png(Color.RED).path),
            17 to arrayOf("imageUri" to png(Color.RED).path, "imageUri_one" to png(Color.GREEN).path))) {
            val a = start<DGJLzpxfActivity>("contentType" to type, *extras)
            awaitLoading()
            assertFalse(failed())
            tap(a, R.id.tv_picture_lzpxf_save)
            assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
            assertTrue(a.isFinishing)
            // The first templates entry must decode to a 40-pixel-wide picture whose pixel no
            // longer has the red of the input.
            val saved = File(FastSPUtils.getInstance().getDataList<String>("templates")!![0]).inputStream().use { BitmapFactory.decodeStream(it) }
            assertEquals(40, saved.width)
            assertNotEquals(Color.RED, saved.getPixel(5, 5))
        }
        assertEquals(2, FastSPUtils.getInstance().getDataList<String>("templates")!!.size)
    }

    @Test
    fun scoringShowsTheFourScoresAndDoneCloses() {
        signIn()
        // A mid-grey input; the score panel appears once the scores arrive.
        val a = start<DGJLzpxfActivity>("contentType" to 19, "imageUri" to png(Color.rgb(128, 128, 128)).path)
        TestSupport.waitUntil { a.findViewById<View>(R.id.ly_pf).visibility == View.VISIBLE }
        assertEquals("50.2", a.findViewById<TextView>(R.id.tv_score_luma).text)
        listOf(R.id.tv_score_detail, R.id.stv_core_aesthetics_v2, R.id.tv_score_face).forEach {
            a.findViewById<TextView>(it).text.toString().toDouble()
        }
        // In scoring mode the save button shows the text checked here, and tapping it only closes
        // the screen.
        assertEquals("完成", a.findViewById<TextView>(R.id.tv_picture_lzpxf_save).text)
        tap(a, R.id.tv_picture_lzpxf_save)
        assertTrue(a.isFinishing)
    }

    @Test
    fun stylesAreAskedOnceAndAFailedCallShowsTheFailDialog() {
        signIn()
        val rxmh = start<ZMHSRxmhPictureHcActivity>("contentType" to 11, "imageUri" to png(Color.RED).path)
        // The first style tap fetches a picture into bitmap2.
        tap(rxmh, R.id.rl_qtrmf)
        awaitLoading()
        val made = rxmh.bitmap2!!
        tap(rxmh, R.id.rl_yutu)
        tap(rxmh, R.id.rl_qtrmf)
        // Going back to that style must reuse the same instance, with no loading dialog shown.
        assertTrue(rxmh.yjLoadingDialog!!.isShowing.not() && rxmh.bitmap2 === made)
        // Another style fills bitmap1, and its pixel must differ from the first result's.
        tap(rxmh, R.id.rl_rmf)
        awaitLoading()
        assertNotEquals(made.getPixel(1, 1), rxmh.bitmap1!!.getPixel(1, 1))
        tap(rxmh, R.id.tv_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(rxmh.isFinishing)

        // Two hair types: two different pictures.
        val hair = start<DGJBbfxActivity>("contentType" to 18, "imageUri" to png(Color.RED).path)
        // Each hair type fills its own bitmap, and the two must differ at pixel (1,1).
        tap(hair, R.id.rl_picture_bbfx_liuhai)
        awaitLoading()
        tap(hair, R.id.rl_picture_bbfx_changfa)
        awaitLoading()
        assertNotEquals(hair.bitmap1!!.getPixel(1, 1), hair.bitmap2!!.getPixel(1, 1))

        // Signed with a wrong secret: the service refuses, the fail dialog shows, nothing to save.
        signIn(sk = "wrong-secret")
        // With the changed secret, the call fails, the fail dialog shows, and saving gives the
        // failure toast while the screen stays open.
        val bbfx = start<DGJBbfxActivity>("contentType" to 18, "imageUri" to png(Color.RED).path)
        tap(bbfx, R.id.rl_picture_bbfx_liuhai)
        awaitLoading()
        assertTrue(failed())
        tap(bbfx, R.id.tv_picture_bbfx_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(bbfx.isFinishing)
    }
}

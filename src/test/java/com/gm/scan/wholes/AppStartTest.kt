/*
 * Runs the app's first start under Robolectric: SplashActivityZs shows its agreement dialog,
 * agreeing leads to MainActivity, and the home tab is checked and then drawn into a PNG.
 * TestSupport.startServer runs first so the app's requests reach a local server. The main looper
 * is paused, so the test advances it with TestSupport.idle.
 */
package com.gm.scan.wholes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.LinearLayout
import android.widget.TextView
import com.gm.scan.wholes.ui.MainActivity
import com.gm.scan.wholes.ui.home.QSMHomeFragment
import com.gm.scan.wholes.ui.splash.SplashActivityZs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start as a person sees it: launcher → agreement → agree → main screen with the home tab.
 * The README's start command runs this class alone; it saves the main screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherAgreesAndReachesTheHomeTab() {
        TestSupport.startServer()
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        // Moves main-looper time forward four seconds, so the splash's delayed posts within that
        // time run.
        TestSupport.idle(4000)

        // The Intent the splash started is used to build MainActivity, just as the system would.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestSupport.idle()
        // A selected ll_one means the first tab is active, and fl_container must hold the home
        // fragment.
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fl_container) is QSMHomeFragment)

        val root = main.window.decorView
        // With NATIVE graphics mode, draw produces real pixels, sized by the layout pass that
        // setup ran.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        val png = File("target/app-start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Main screen saved to $png")
    }
}

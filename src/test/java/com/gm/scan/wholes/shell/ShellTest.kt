/*
 * Drives the app's screens under Robolectric: the splash agreement dialog and its links, the
 * delayed move to MainActivity, tab switching and back-to-exit, routing of the "intent" extra that
 * the launcher shortcuts carry, the home entries and the account page. Launches are observed
 * through started(), which takes the next queued Intent from the application's shadow. Each launch
 * is therefore consumed once, and a null shows that nothing more was started. Screens are built
 * with buildActivity(...).setup(), which runs them up to resumed, and time-dependent steps are
 * stepped with TestSupport.idle.
 */
package com.gm.scan.wholes.shell

import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.os.Vibrator
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.gm.scan.wholes.R
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.app.QSMMyApplication
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.config.QSMScanAC
import com.gm.scan.wholes.ui.MainActivity
import com.gm.scan.wholes.ui.QSMManageSpaceActivity
import com.gm.scan.wholes.ui.account.QSMAccountFragment
import com.gm.scan.wholes.ui.calculator.page.CalculatorFXFragment
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool
import com.gm.scan.wholes.ui.camera.QSMCameraNewActivity
import com.gm.scan.wholes.ui.home.QSMHomeFragment
import com.gm.scan.wholes.ui.huoshan.page.DGJFunctionalDisplayActivity
import com.gm.scan.wholes.ui.mine.QSMAboutUsActivity
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragment
import com.gm.scan.wholes.ui.splash.SplashActivityZs
import com.gm.scan.wholes.ui.translate.QSMCameraTranslateActivity
import com.gm.scan.wholes.ui.web.QSMWebActivity
import com.gm.scan.wholes.util.FastMmkvUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val app get() = QSMMyApplication.CONTEXT
    private fun started(): Intent? = shadowOf(app as android.app.Application).nextStartedActivity
    /**
     * Compares class names. When type is given, the contentType extra must equal it; a missing
     * extra reads as -1 and fails.
     */
    private fun assertOpens(cls: Class<*>, type: Int? = null) {
        val i = started()!!
        assertEquals(cls.name, i.component!!.className)
        if (type != null) assertEquals(type, i.getIntExtra("contentType", -1))
    }
    private fun splash() = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
    private fun main(extra: String? = null) =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("intent", extra)).setup()
    /**
     * single() fails unless exactly one fragment in the container is visible, so a tab switch must
     * hide the others rather than leave two shown.
     */
    private fun MainActivity.shown(): Fragment = tabs().single { !it.isHidden }
    private fun MainActivity.tabs() = supportFragmentManager.fragments.filter { it.id == R.id.fl_container }

    @Test
    fun firstLaunchAgreementLinksAndAgree() {
        TestSupport.startServer()
        val splash = splash()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // While the dialog is up, the back key is consumed and the splash screen stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        TestSupport.waitUntil { FastMmkvUtil.getString("user_agreement").isNotEmpty() }
        val privacy = FastMmkvUtil.getString("privacy_agreement")
        assertTrue(privacy.startsWith("http://localhost:18089/"))

        val text = dialog.findViewById<TextView>(R.id.tv_agreement)
        // The span order follows the asserts below: the first link opens the privacy page, the
        // second the user agreement.
        val links = (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)
        links[0].onClick(text)
        val web = started()!!
        assertEquals(QSMWebActivity::class.java.name, web.component!!.className)
        // The web page is built from the captured Intent so the test can check the URL it loads
        // and its title.
        val page = Robolectric.buildActivity(QSMWebActivity::class.java, web).setup().get()
        assertEquals(privacy, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title).text)
        links[1].onClick(text)
        assertEquals(FastMmkvUtil.getString("user_agreement"), started()!!.getStringExtra("url"))

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(QSMAppConfig.isAgree)
        assertFalse(dialog.isShowing)
        // There is no launch after 3900 of idle time but there is one after 100 more, so
        // MainActivity opens between 3900 and 4000 after agreeing. By then baidu_ak is stored and
        // four shortcuts are registered, and their "intent" extras are the same codes routed in
        // intentExtrasOpenTheirScreens.
        TestSupport.idle(3900)
        assertNull(started())
        assertEquals("qsm-ocr-api-key", FastMmkvUtil.getString("baidu_ak"))
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(setOf("zjsm", "tplsxf", "pzfy", "DCScan"), shortcuts.map { it.intent!!.getStringExtra("intent") }.toSet())
        TestSupport.idle(100)
        assertOpens(MainActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelBackAndLaterLaunch() {
        val first = splash()
        // Cancel finishes the first splash, and back on the second one's dialog finishes that one
        // as well.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(first.isFinishing)
        val second = splash()
        ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(second.isFinishing)
        assertFalse(QSMAppConfig.isAgree)

        // Once agreement is saved, ShadowDialog is reset, so the null below proves this launch
        // showed no dialog.
        QSMAppConfig.saveAgreement(true)
        ShadowDialog.reset()
        val later = splash()
        assertNull(ShadowDialog.getLatestDialog())
        TestSupport.idle(4000)
        assertOpens(MainActivity::class.java)
        assertTrue(later.isFinishing)
    }

    @Test
    fun tabsSwitchKeepFragmentsAndBackExits() {
        val main = main().get()
        TestSupport.idle()
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected && main.shown() is QSMHomeFragment)
        val tabs = listOf(R.id.ll_two to QSMMineDocumentFragment::class.java, R.id.ll_three to QSMAccountFragment::class.java,
            R.id.ll_four to CalculatorFXFragment::class.java, R.id.ll_one to QSMHomeFragment::class.java)
        val kept = mutableMapOf<Int, Fragment>()
        // Two rounds over all four tabs. The first round records each tab's fragment in kept, and
        // the second must find the very same instance, so switching reuses fragments instead of
        // recreating them.
        repeat(2) {
            for ((tab, cls) in tabs) {
                main.findViewById<LinearLayout>(tab).performClick()
                TestSupport.idle()
                assertTrue(main.findViewById<LinearLayout>(tab).isSelected)
                assertEquals(cls, main.shown().javaClass)
                assertSame(kept.getOrPut(tab) { main.shown() }, main.shown())
            }
        }
        main.findViewById<LinearLayout>(R.id.ll_one).performClick()
        TestSupport.idle()
        assertEquals(4, main.tabs().size)
        assertTrue(main.shown() is QSMHomeFragment)

        // The first press only shows the toast. After the sleep, the second press shows it again,
        // so that gap counts as too long; the reset makes that assertion need a new toast. The
        // third press follows at once and finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100) // MainActivity times back presses by the wall clock
        ShadowToast.reset()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun intentExtrasOpenTheirScreens() {
        TestSupport.startServer()
        FastMmkvUtil.set("baidu_ak", "qsm-ocr-api-key")
        FastMmkvUtil.set("baidu_sk", "qsm-ocr-secret-key")
        // No token is held yet, so the test waits for one before checking the "zjsm" camera
        // launch. "tplsxf" then runs with that token already held.
        assertFalse(QSMAppConfig.hasGotToken())
        main("zjsm")
        TestSupport.waitUntil { QSMAppConfig.hasGotToken() }
        assertOpens(QSMCameraNewActivity::class.java, 1)
        main("tplsxf")
        assertOpens(DGJFunctionalDisplayActivity::class.java, 20)

        val controller = main()
        // Extras also route when they arrive as a new intent to a running MainActivity; "DCScan"
        // opens contentType 2 with a .jpg output path.
        controller.newIntent(Intent().putExtra("intent", "DCScan"))
        val camera = started()!!
        assertEquals(2, camera.getIntExtra("contentType", -1))
        assertTrue(camera.getStringExtra("outputFilePath")!!.endsWith(".jpg"))
        controller.newIntent(Intent().putExtra("intent", "pzfy"))
        assertOpens(QSMCameraTranslateActivity::class.java)

        // With no active network, "zjsm" shows the network toast and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        controller.newIntent(Intent().putExtra("intent", "zjsm"))
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun homeEntriesOpenTheirScreens() {
        // A token is set first, so the scan entries are checked to open at once.
        QSMAppConfig.token = "token"
        val home = main().get().shown().requireView()
        val scans = home.findViewById<LinearLayout>(R.id.ll_scan)
        // Children 0 to 3 of ll_scan open the camera with types 0, 1, 2 and 5, so child 3 maps to
        // 5. Child 4 opens translation instead.
        listOf(0, 1, 2, 5).forEachIndexed { i, type ->
            scans.getChildAt(i).performClick()
            assertOpens(QSMCameraNewActivity::class.java, type)
        }
        scans.getChildAt(4).performClick()
        assertOpens(QSMCameraTranslateActivity::class.java)
        val tools = home.findViewById<LinearLayout>(R.id.ll_ai)
        // Tool i opens type 11 + i, so the ten tools cover 11 to 20; 20 is also the type that
        // "tplsxf" opens.
        for (i in 0 until tools.childCount) {
            tools.getChildAt(i).performClick()
            assertOpens(DGJFunctionalDisplayActivity::class.java, 11 + i)
        }
        assertEquals(10, tools.childCount)
    }

    @Test
    fun accountSettingsFeedbackAndAbout() {
        TestSupport.startServer()
        val main = main().get()
        main.findViewById<LinearLayout>(R.id.ll_three).performClick()
        TestSupport.idle()
        val account = main.shown().requireView()
        val config = QSMScanAC.getInstance()
        // One click each turns science on and push off. Picking item 4 in the decimal dialog sets
        // 4 places and updates the label.
        account.findViewById<TextView>(R.id.sw_science).performClick()
        account.findViewById<TextView>(R.id.sw_push).performClick()
        account.findViewById<TextView>(R.id.tv_point).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 4, 4)
        assertEquals("小数点位数：4位", account.findViewById<TextView>(R.id.tv_point).text)
        assertTrue(config.science)
        assertFalse(config.push)
        assertEquals(4, config.decimalPoint)

        // The tool is torn down and re-initialised on the app context. With vibration switched
        // off, a key press leaves the vibrator idle; switching it back on makes the next press
        // vibrate.
        SoundVibrationTool.destory()
        SoundVibrationTool.init(app)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        account.findViewById<TextView>(R.id.sw_vibration).performClick()
        assertFalse(config.vibration)
        SoundVibrationTool.startSoundAndVibrator("1")
        assertFalse(vibrator.isVibrating)
        account.findViewById<TextView>(R.id.sw_vibration).performClick()
        SoundVibrationTool.startSoundAndVibrator("1")
        assertTrue(vibrator.isVibrating)

        account.findViewById<TextView>(R.id.tv_feedback).performClick()
        val feedback = ShadowDialog.getLatestDialog()
        feedback.findViewById<EditText>(R.id.et_content).setText("很好用")
        feedback.findViewById<TextView>(R.id.tv_edit_confirm).performClick()
        // The toast is awaited because the reply comes back asynchronously, and it must end with
        // the submitted text.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast().orEmpty().endsWith("：很好用") }

        account.findViewById<TextView>(R.id.tv_agreement).performClick()
        assertOpens(QSMWebActivity::class.java)
        account.findViewById<TextView>(R.id.tv_about).performClick()
        val about = Robolectric.buildActivity(QSMAboutUsActivity::class.java, started()).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text)
        about.findViewById<android.view.View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
        Robolectric.buildActivity(QSMManageSpaceActivity::class.java).setup() // the system's manage-space entry opens
    }
}

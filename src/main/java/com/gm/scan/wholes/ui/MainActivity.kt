/*
 * Hosts a four-tab bottom bar that swaps the home, document, account and calculator fragments in
 * one container, and sends an incoming "intent" extra on to other screens. Each tab click clears
 * every tab's highlight with updateDefault, queues a hide for each fragment created so far with
 * hideFragment, then adds its own fragment on the first visit or shows it again, all in one
 * transaction. Fragments are created only when first needed and kept in fields, so later clicks
 * reuse them. onCreate and onNewIntent read the extra the same way: two codes need network and an
 * OCR token before the camera opens, and two codes open fixed screens.
 */
package com.gm.scan.wholes.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gm.scan.wholes.R
import com.gm.scan.wholes.config.QSMAppConfig
import com.gm.scan.wholes.ui.account.QSMAccountFragment
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.ui.calculator.page.CalculatorFXFragment
import com.gm.scan.wholes.ui.camera.QSMCameraNewActivity
import com.gm.scan.wholes.ui.fastscan.QSMFileUtilSup
import com.gm.scan.wholes.ui.fastscan.QSMOcrUtilSup
import com.gm.scan.wholes.ui.home.QSMHomeFragment
import com.gm.scan.wholes.ui.huoshan.page.DGJFunctionalDisplayActivity
import com.gm.scan.wholes.ui.mine.QSMMineDocumentFragment
import com.gm.scan.wholes.ui.translate.QSMCameraTranslateActivity
import com.gm.scan.wholes.util.isInternetAvailable
import com.gm.scan.wholes.util.FastObjectUtils

import java.io.File

import com.gyf.immersionbar.ImmersionBar

class MainActivity : BaseQSMActivity() {

    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast, since the current time is far more than 2000 ms past zero.
     */
    private var firstTime: Long = 0
    /**
     * Saved to and restored from the instance state under "last_position". Nothing else in this
     * class changes it.
     */
    private var lastPosition: Int = 0

    override fun initData() {

    }

    /**
     * Each tab's fragment stays null until its tab is first opened or it is taken back from the
     * fragment manager. Once set, the fragment is reused, so a tab keeps its state while it is
     * hidden.
     */
    private var XTHomeFragment: QSMHomeFragment? = null
    private var XTMineDocumentFragment: QSMMineDocumentFragment? = null
    private var accountFragment: QSMAccountFragment? = null
    private var calculatorFXFragment: CalculatorFXFragment? = null


    /**
     * Set to the moment initView starts.
     */
    var loadTime: Long = 0

    val handler = Handler()

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_main_sup
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadTime = System.currentTimeMillis()
        // After a recreation the fragment manager already holds the tabs visited before: they are
        // taken back, so that none is added twice and each is hidden with the others.
        for (fragment in supportFragmentManager.fragments) when (fragment) {
            is QSMHomeFragment -> XTHomeFragment = fragment
            is QSMMineDocumentFragment -> XTMineDocumentFragment = fragment
            is QSMAccountFragment -> accountFragment = fragment
            is CalculatorFXFragment -> calculatorFXFragment = fragment
        }
        // Home must exist before setDefaultFragment runs, because that method dereferences it with
        // !!. The other tabs wait for their first click.
        if (XTHomeFragment == null) {
            XTHomeFragment = QSMHomeFragment()
        }
        setDefaultFragment()

        // All four tab listeners follow one pattern. Each returns if its tab is already selected,
        // clears every highlight, hides every known fragment and sets a white status bar with dark
        // icons. It then adds its fragment on the first visit or shows it otherwise, highlights
        // the tab and commits the one transaction.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selected flag guards against tapping the current tab again, which would
                // rebuild the same transaction for no change.
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return
                val transaction = supportFragmentManager.beginTransaction()
                // Clearing every tab first means only this tab ends up highlighted, because it is
                // marked selected again below.
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MainActivity).apply { statusBarColor(R.color.color_ffffff); statusBarDarkFont(true); init() }
                if (XTHomeFragment == null) {
                    XTHomeFragment = QSMHomeFragment()
                    // add places the fragment in fl_container as visible. The fragments hidden
                    // above stay attached, so their views and state survive the switch.
                    transaction.add(R.id.fl_container, XTHomeFragment!!)
                } else {
                    transaction.show(XTHomeFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                // The hides and the show or add are queued on this one transaction and take effect
                // together on commit.
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MainActivity).apply { statusBarColor(R.color.color_ffffff); statusBarDarkFont(true); init() }
                if (XTMineDocumentFragment == null) {
                    XTMineDocumentFragment = QSMMineDocumentFragment()
                    transaction.add(R.id.fl_container, XTMineDocumentFragment!!)
                } else {
                    transaction.show(XTMineDocumentFragment!!)
                }
                findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_document_selector)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                transaction.commit()
            }
        })
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MainActivity).apply { statusBarColor(R.color.color_ffffff); statusBarDarkFont(true); init() }
                if (accountFragment == null) {
                    accountFragment = QSMAccountFragment()
                    transaction.add(R.id.fl_container, accountFragment!!)
                } else {
                    transaction.show(accountFragment!!)
                }
                findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_account_selected)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                transaction.commit()
            }
        })

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) return
                val transaction = supportFragmentManager.beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MainActivity).apply { statusBarColor(R.color.color_ffffff); statusBarDarkFont(true); init() }
                if (calculatorFXFragment == null) {
                    calculatorFXFragment = CalculatorFXFragment()
                    transaction.add(R.id.fl_container, calculatorFXFragment!!)
                } else {
                    transaction.show(calculatorFXFragment!!)
                }
                findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_compute_selector)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                transaction.commit()
            }
        })
    }

    /**
     * Opens the home tab at start-up. Unlike a click, it does not call updateDefault, so the other
     * tabs keep the look the layout gives them.
     */
    private fun setDefaultFragment() {
        // Only the status bar font is made dark here. The white status bar colour is set only by
        // the tab clicks.
        ImmersionBar.with(this@MainActivity).apply { statusBarDarkFont(true); init() }
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Commit is scheduled rather than run at once, so the fragment is attached after this
        // method returns. A restored home is shown again instead, and the other tabs hidden.
        if (XTHomeFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(XTHomeFragment!!).commit()
        } else {
            transaction.add(R.id.fl_container, XTHomeFragment!!).commit()
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * Queues a hide for each tab fragment that exists and skips the null ones. It never removes a
     * fragment, so hidden fragments keep their state.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (XTHomeFragment != null) {
            transaction.hide(XTHomeFragment!!)
        }

        if (XTMineDocumentFragment != null) {
            transaction.hide(XTMineDocumentFragment!!)
        }

        if (accountFragment != null) {
            transaction.hide(accountFragment!!)
        }


        if (calculatorFXFragment != null) {
            transaction.hide(calculatorFXFragment!!)
        }
    }

    /**
     * Resets all four tabs to unselected: the selected flag is turned off, the text turns grey and
     * the plain icon replaces the selected one.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_C6C4D2))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_C6C4D2))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_document)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_account)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_compute)
    }

    /**
     * Maps the type code to a task number and starts the camera screen with a file path to save
     * into. For example, "zjsm" gives 1, "DCScan" gives 2 and any other code gives 0.
     */
    private fun toCamera(type: String) {
        val taskPosition = when (type) {
            "zjsm" -> {
                1
            }
            "DCScan" -> {
                2
            }
            else -> 0
        }

        val intent = Intent(this@MainActivity, QSMCameraNewActivity::class.java)
        // The output location comes from QSMFileUtilSup.getSaveFile and is passed on as an
        // absolute path string.
        val file: File = QSMFileUtilSup.getSaveFile(this@MainActivity)
        intent.putExtra("outputFilePath", file.absolutePath)
        intent.putExtra("contentType", "general")
        intent.putExtra("contentType", taskPosition)
        startActivity(intent)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Two presses within 2000 ms close the screen. A press at 10 000 ms with firstTime at 0 shows
     * the toast and stores 10 000. A second press at 11 500 gives a gap of 1500, which is not over
     * 2000, so the activity finishes. A gap of exactly 2000 also finishes.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this@MainActivity, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Restores lastPosition from the saved state. A missing key gives 0.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    /**
     * Handles an "intent" extra that arrives while the activity is already running, the same way
     * onCreate handles it at launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The parameter named intent hides the activity's own intent here, so this read takes the
        // extra from the new intent.
        val type: String? = intent.getStringExtra("intent")
        if (FastObjectUtils.isNotEmpty(type)) {
            when (type) {
                "zjsm", "DCScan" -> {
                    // Both camera codes need a network connection first. Returning here also skips
                    // the removeExtra below, so the extra stays on the stored intent.
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@MainActivity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Without a token, OCR is set up first and the camera opens only if the
                    // listener reports true. With a token, the camera opens at once.
                    if (!QSMAppConfig.hasGotToken()) {
                        QSMOcrUtilSup.initOcr(
                            this@MainActivity,
                            object : QSMOcrUtilSup.InitListener {
                                override fun onResult(bool: Boolean?) {
                                    if (bool!!) toCamera(type!!)
                                }

                            }
                        )
                    } else {
                        toCamera(type!!)
                    }

                }
                "tplsxf" -> {
                    // Opens DGJFunctionalDisplayActivity with contentType set to 20.
                    startActivity(
                        Intent(this@MainActivity, DGJFunctionalDisplayActivity::class.java).putExtra(
                            "contentType", 20
                        )
                    )
                }
                "pzfy" -> {
                    val intent = Intent(this@MainActivity, QSMCameraTranslateActivity::class.java)
                    startActivity(intent)
                }
            }
            // this.intent is the activity's stored intent, not the parameter. The extra is removed
            // from it after any known or unknown code, except when the network check returned
            // early.
            this.intent.removeExtra("intent")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the same "intent" extra as onNewIntent and routes it the same way, after the base
        // setup in super.onCreate.
        val type: String? = intent.getStringExtra("intent")
        if (FastObjectUtils.isNotEmpty(type)) {
            when (type) {
                "zjsm", "DCScan" -> {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@MainActivity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                        // This return leaves the extra on the intent, because removeExtra below is
                        // then skipped.
                        return
                    }
                    if (!QSMAppConfig.hasGotToken()) {
                        QSMOcrUtilSup.initOcr(
                            this@MainActivity,
                            object : QSMOcrUtilSup.InitListener {
                                override fun onResult(bool: Boolean?) {
                                    if (bool!!) toCamera(type!!)
                                }

                            }
                        )
                    } else {
                        toCamera(type!!)
                    }

                }

                "tplsxf" -> {
                    startActivity(
                        Intent(this@MainActivity, DGJFunctionalDisplayActivity::class.java).putExtra(
                            "contentType", 20
                        )
                    )
                }

                "pzfy" -> {
                    val intent = Intent(this@MainActivity, QSMCameraTranslateActivity::class.java)
                    startActivity(intent)
                }
            }
            // Removing the extra means a later read of this intent no longer finds the code.
            this.intent.removeExtra("intent")
        }
    }
}

/*
 * Drives the calculator tab of MainActivity under Robolectric by clicking its keys and then
 * reading the input, formula, history, dialogs and toasts, on both the basic and the science page.
 * open sets QSMScanAC's science flag before building the activity, which decides the page that
 * comes up. keys presses one space-separated token at a time and idles the main looper after each
 * one, so every assertion sees the state after the posted work has run.
 */
package com.gm.scan.wholes.calculator

import android.content.ClipboardManager
import android.media.SoundPool
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.TestSupport
import com.gm.scan.wholes.config.QSMScanAC
import com.gm.scan.wholes.ui.MainActivity
import com.gm.scan.wholes.ui.calculator.AngleChangeDialog
import com.gm.scan.wholes.ui.calculator.page.CalculatorFXFragment
import com.gm.scan.wholes.ui.calculator.page.FXBasicCalcFragment
import com.gm.scan.wholes.ui.calculator.page.ScienceCalcFragmentZs
import com.gm.scan.wholes.ui.calculator.qm_calculator.BasicHistoryUtils
import com.gm.scan.wholes.ui.calculator.qm_calculator.CalcNumpadLayout
import com.gm.scan.wholes.ui.calculator.qm_calculator.ScienceHistoryUtils
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool
import com.gm.scan.wholes.ui.home.QSMHomeFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The calculator tab of MainActivity, driven key by key. */
@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Maps the symbols used in key strings to button ids. A token that is neither here nor a run
     * of digits is looked up by view tag, as function keys such as sin are.
     */
    private val ids = mapOf(
        "+" to R.id.calc_btn_add, "-" to R.id.calc_btn_sub, "×" to R.id.calc_btn_mul, "÷" to R.id.calc_btn_div,
        "=" to R.id.calc_btn_equal, "." to R.id.calc_btn_decimal, "()" to R.id.calc_btn_brackets,
        "%" to R.id.calc_btn_percent, "C" to R.id.calc_btn_clear, "⌫" to R.id.calc_btn_erase, "±" to R.id.calc_btn_sign,
        "!" to R.id.calc_btn_negate, "π" to R.id.calc_btn_π, "角" to R.id.calc_btn_angle, "大写" to R.id.calc_btn_capital,
        "复制" to R.id.calc_btn_copy, "历史" to R.id.calc_btn_history
    )

    private fun open(science: Boolean = false): View {
        // Set before the activity is built, so the calculator tab opens on the science page or the
        // basic one.
        QSMScanAC.getInstance().science = science
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // ll_four is the calculator tab; 100 ms of looper time lets the fragment switch finish.
        main.findViewById<View>(R.id.ll_four).performClick()
        TestSupport.idle(100)
        return page(if (science) ScienceCalcFragmentZs::class.java else FXBasicCalcFragment::class.java)
    }

    /**
     * single() fails unless there is exactly one calculator fragment and exactly one visible page
     * of class c, so duplicated fragments would fail here.
     */
    private fun page(c: Class<out Fragment>) = main.supportFragmentManager.fragments.filterIsInstance<CalculatorFXFragment>().single()
        .childFragmentManager.fragments.single { c.isInstance(it) && !it.isHidden }.requireView()

    /** Presses keys: digit runs, the symbols above, or a function key's tag. */
    private fun View.keys(s: String) = s.split(" ").forEach { k ->
        val keys = if (k.all(Char::isDigit)) k.map { CalcNumpadLayout.CALCULATOR.buttonIds[it - '0'] } else listOf(ids[k])
        // Digit runs were split per digit through CalcNumpadLayout's id table, indexed by digit
        // value, so "30" clicks 3 then 0. A null id, from a token missing from ids, falls back to
        // findViewWithTag, so "sin" or "(" must be a view tag on the page.
        keys.forEach { (if (it != null) findViewById(it) else findViewWithTag<View>(k)).performClick() }
        // Runs what the clicks posted before the next token is pressed.
        TestSupport.idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * !! fails the test at once when nothing was copied.
     */
    private fun clip() = main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_result).text

    @Test
    fun basicCalculatorKeysReadoutHistoryAndVibration() {
        val v = open()
        // mSoundPool is a static field of SoundVibrationTool, read by reflection with a null
        // receiver; clearPlayed drops sounds played during start-up.
        val pool = shadowOf(SoundVibrationTool::class.java.getDeclaredField("mSoundPool").apply { isAccessible = true }.get(null) as SoundPool)
        pool.clearPlayed()
        val vibrator = shadowOf(main.getSystemService(Vibrator::class.java))
        // With vibration off, the first keys must not vibrate; switching it on makes the next
        // presses vibrate.
        QSMScanAC.getInstance().vibration = false
        v.keys("12")
        assertFalse(vibrator.isVibrating)
        QSMScanAC.getInstance().vibration = true
        v.keys("+ 3 × 4 =")
        assertTrue(vibrator.isVibrating)
        // 12+3×4 gives 24, so × binds before +; left-to-right evaluation would give 60.
        assertEquals("24", v.text(R.id.et_ca_input))
        assertEquals("12+3×4=", v.text(R.id.tv_ca_formula))
        assertEquals(main.getColor(R.color.colorAccent), v.findViewById<TextView>(R.id.et_ca_input).currentTextColor)
        // Looper time for the spoken result to play.
        TestSupport.idle(1500)
        assertTrue(pool.wasResourcePlayed(R.raw.ten)) // 贰拾肆 read aloud
        // A second = after a result adds no second entry, so the history still holds one pair.
        v.keys("=")
        assertEquals(listOf("12+3×4=" to "24"), BasicHistoryUtils.getHistoryList().map { it.expression to it.result })

        // (1+2)×50% is 3×0.5, so 1.5.
        v.keys("C () 1 + 2 () × 50 % =")
        assertEquals("1.5", v.text(R.id.et_ca_input))
        // 1234567 is erased to 123456, the sign is flipped, then a point is typed: the input shows
        // grouping commas and keeps the trailing point.
        v.keys("C 1234567 ⌫ ± .")
        assertEquals("-123,456.", v.text(R.id.et_ca_input))
        // Division by zero shows a message in place of a result.
        v.keys("C 1 ÷ 0 =")
        assertEquals("除数不能为0", v.text(R.id.et_ca_input))
        // Only the two finished sums are in history; the failed division is not recorded.
        assertEquals(2, BasicHistoryUtils.getHistoryList().size)
    }

    @Test
    fun scienceFirstAngleModesFunctionsAndHistory() {
        val v = open(science = true)
        // The science page starts in degrees, so sin(30) is 0.5, and the formula shows the
        // function with brackets.
        v.keys("sin 30 =")
        assertEquals("0.5", v.text(R.id.et_ca_input))
        assertEquals("sin(30)=", v.text(R.id.tv_ca_formula))
        // 角 toggles the angle mode and shows a toast; in radians, sin(30) rounds to -0.9880316241,
        // ten decimal places.
        v.keys("角 sin 30 =")
        assertEquals("弧度制", v.text(R.id.calc_btn_angle))
        assertEquals("已切换到弧度制", ShadowToast.getTextOfLatestToast())
        assertEquals("-0.9880316241", v.text(R.id.et_ca_input))
        // Toggled back to degrees, asin(1) is 90.
        v.keys("角 asin 1 =")
        assertEquals("90", v.text(R.id.et_ca_input))
        // 5! is 5×4×3×2×1 = 120.
        v.keys("5 ! =")
        assertEquals("120", v.text(R.id.et_ca_input))
        // A number followed by π multiplies: 2π rounds to 6.2831853072.
        v.keys("2 π =")
        assertEquals("6.2831853072", v.text(R.id.et_ca_input))
        // The history popup lists all five science results, kept by ScienceHistoryUtils.
        v.keys("历史")
        val list = shadowOf(main.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(5, ScienceHistoryUtils.getHistoryList().size)
        // A long click on the angle key opens AngleChangeDialog.
        v.findViewById<View>(R.id.calc_btn_angle).performLongClick()
        assertTrue(ShadowDialog.getLatestDialog() is AngleChangeDialog)
        // tv_basic switches to the basic page, which page() must then find visible.
        main.findViewById<View>(R.id.tv_basic).performClick()
        TestSupport.idle()
        assertNotNull(page(FXBasicCalcFragment::class.java))
    }

    @Test
    fun bracketAfterAResultStartsANewExpression() {
        val basic = open()
        // A bracket pressed right after the result 8 starts a new expression, so only (1+1) is
        // evaluated and shown.
        basic.keys("3 + 5 = () 1 + 1 () =")
        assertEquals("2", basic.text(R.id.et_ca_input))
        assertEquals("(1+1)=", basic.text(R.id.tv_ca_formula))
        val science = open(science = true)
        // The same holds on the science page with its "(" key: 64 is dropped, and (1+2)×3 gives 9.
        science.keys("8 × 8 = ( 1 + 2 ( × 3 =")
        assertEquals("9", science.text(R.id.et_ca_input))
    }

    @Test
    fun recreatedMainKeepsOneOfEachTabAndCalculator() {
        // An unfinished "1 +" is left when recreate rebuilds the activity, as a configuration
        // change would.
        open(science = true).keys("1 +")
        main = controller.recreate().get()
        TestSupport.idle()
        // After recreation, fl_container has exactly one visible fragment, the home one.
        assertEquals(listOf(QSMHomeFragment::class.java), main.supportFragmentManager.fragments.filter { it.id == R.id.fl_container && !it.isHidden }.map { it.javaClass })
        main.findViewById<View>(R.id.ll_four).performClick()
        TestSupport.idle()
        val v = page(ScienceCalcFragmentZs::class.java)
        // The science page still comes up and works; C clears what was left before sin(30) is
        // evaluated.
        v.keys("C sin 30 =")
        assertEquals("0.5", v.text(R.id.et_ca_input))
    }

    @Test
    fun capitalCopyAndHistoryPopup() {
        val v = open()
        // Copy with nothing entered copies 0.
        v.keys("复制")
        assertEquals("0", clip())
        // 大写 opens a dialog with 1234.5 written as a capital-character money amount; its tv_copy
        // copies that text.
        v.keys("1234 . 5 大写")
        assertEquals("壹仟贰佰叁拾肆元伍角", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("壹仟贰佰叁拾肆元伍角", clip())
        // A trailing point adds no fractional part to the amount.
        v.keys("C 12 . 大写")
        assertEquals("壹拾贰元", dialogText())
        // A negative number is refused with a toast instead of a dialog.
        v.keys("C 5 ± 大写")
        assertEquals("不是数字格式！", ShadowToast.getTextOfLatestToast())

        v.keys("C 1 + 1 = 历史")
        val pop = shadowOf(main.application).latestPopupWindow.contentView
        val list = pop.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(1, list.adapter!!.itemCount)
        // Clearing asks for confirmation: cancel keeps the one entry, while confirm empties both
        // the popup list and the stored history.
        for ((button, left) in listOf(R.id.tv_cancel to 1, R.id.tv_sure to 0)) {
            pop.findViewById<View>(R.id.tv_clear).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            assertEquals(left, list.adapter!!.itemCount)
            assertEquals(left, BasicHistoryUtils.getHistoryList().size)
        }
    }
}

/*
 * Drives a scientific calculator screen: its buttons send key strings to a SciencePresenter, which
 * answers through an InputListener that updates the formula line and the result field. The keypad
 * is split across two ViewPager pages whose child fragments are built with the same presenter and
 * main-thread handler as this fragment. When a result arrives, it is saved to history under an id
 * counter kept in MMKV. The integer part of the result is also converted with MoneyUtil.toChinese
 * and read out one character at a time by the handler, every 500 ms. Every key press cancels a
 * readout in progress except copy and history.
 */
package com.gm.scan.wholes.ui.calculator.page

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.isContainChinese
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.calculator.AngleChangeDialog
import com.gm.scan.wholes.ui.calculator.CaEditText
import com.gm.scan.wholes.ui.calculator.CapitalDialog
import com.gm.scan.wholes.ui.calculator.CommonPoPWindow
import com.gm.scan.wholes.ui.calculator.CopyUtils
import com.gm.scan.wholes.ui.calculator.History
import com.gm.scan.wholes.ui.calculator.MoneyUtil
import com.gm.scan.wholes.ui.calculator.NumberUtils
import com.gm.scan.wholes.ui.calculator.QMHistoryPopUtil
import com.gm.scan.wholes.ui.calculator.qm_calculator.CalcEraseButton
import com.gm.scan.wholes.ui.calculator.qm_calculator.CalcNumpadLayout
import com.gm.scan.wholes.ui.calculator.qm_calculator.ScienceHistoryUtils
import com.gm.scan.wholes.ui.calculator.qm_calculator.SciencePresenter
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool
import com.gm.scan.wholes.util.FastLogUtils
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.util.FastSPUtils
import com.gm.scan.wholes.util.FastSizeUtils
import com.gm.scan.wholes.util.FastToastUtils

import colorkit.views.views.TextColorUtils

class ScienceCalcFragmentZs : BaseQSMFragment(), View.OnClickListener {



    /**
     * Height handed to the history popup; it stays 0 until the first global layout of
     * ll_science_top sets it, so tapping history before that passes 0.
     */
    private var popHeight = 0
    /**
     * Created when the fragment is constructed, so it already exists when the page fragments below
     * receive it in their own initializers.
     */
    var presenter = SciencePresenter()
    var mList: MutableList<Fragment> = ArrayList()
    private var mHistoryPopupWindow: CommonPoPWindow? = null

    override fun setLayoutResId(): Int {
        return R.layout.fragment_science_calc
    }

    /**
     * Holds the mode string last sent to the presenter; it starts equal to the angle button's
     * initial label.
     */
    var system = "角度制"


    /**
     * The id at position i of buttonIds is bound to digit i, so that list must stay in digit order
     * 0 to 9.
     */
    override fun initData() {

        for (index in 0..9) {
            requireView().findViewById<TextView>(CalcNumpadLayout.CALCULATOR.buttonIds.get(index))
                .setOnClickListener {
                    // Pressing a digit re-arms '=' and stops any readout still running.
                    isCurrentValue = true
                    mHandler.removeMessages(MESSAGEID)
                    //按键音和震动
                    SoundVibrationTool.startSoundAndVibrator(index.toString())
                    presenter.onDigitBtnClicked(index.toString())
                }
        }
    }

    private fun showGuide() {
        // Reads the isGuideFirst preference and defaults to false when it is unset.
        val isGuideFirst = FastSPUtils.getInstance().getBoolean("isGuideFirst", false)
    }

    override fun initView() {
        // firstKindFragment and secondKindFragment share this fragment's presenter and mHandler, so
        // keys pressed on either page go through the same readout and presenter state.
        mList.add(firstKindFragment)
        mList.add(secondKindFragment)
        myAdapter = MyAdapter(requireActivity(), childFragmentManager, mList)
        requireView().findViewById<ViewPager>(R.id.v_pager).adapter = myAdapter

        presenter.setOnInputListener(object : SciencePresenter.InputListener {
            override fun onCurrentValue(s: String?) {
                // Resets the colour to color_484848, which undoes the accent colour that
                // onEqualResult applies to the same field.
                requireView().findViewById<CaEditText>(R.id.et_ca_input).setTextColor(
                    resources.getColor(R.color.color_484848)
                )

                requireView().findViewById<CaEditText>(R.id.et_ca_input).setText(s)
            }

            override fun onEqualResult(s: String?) {
                // Cleared so a second '=' is ignored in onClick until some other key is pressed.
                isCurrentValue = false
                val resultValue = requireView().findViewById<CaEditText>(R.id.et_ca_input)
                TextColorUtils.setTextColorRes(resultValue, R.color.colorAccent)
                // A null result, or one containing Chinese characters, returns before both the
                // readout and the history insert.
                if (s == null || isContainChinese(s))
                    return
                var integerPart: String
                var decimalPart: String = ""
                var sign: String = ""
                // Splits at the first '.', for example "-12.5" gives "-12" and "5". A string that
                // starts with '.' has index 0, so it stays whole in integerPart.
                if (s.indexOf(".") > 0) {
                    integerPart = s.substring(0, s.indexOf("."))
                    decimalPart = s.substring(s.indexOf(".") + 1)
                } else {
                    integerPart = s
                }
                // Assumes any minus sign is the first character and drops exactly one character:
                // "-12" becomes "12" with sign "-".
                if (integerPart.contains("-")) {
                    integerPart = integerPart.substring(1)
                    sign = "-"
                }
                // Integer parts longer than 16 characters get no readout, but they still reach the
                // history insert below.
                if (integerPart.length <= 16) {
                    // "0" is kept as a digit instead of going through toChinese, and decimal
                    // digits are appended unconverted. "-12.5" becomes "-" + toChinese("12") +
                    // ".5".
                    integerChinese = if (TextUtils.isEmpty(decimalPart)) {
                        "${sign}${if (integerPart != "0") MoneyUtil.toChinese(integerPart) else "0"}"
                    } else {
                        "${sign}${if (integerPart != "0") MoneyUtil.toChinese(integerPart) else "0"}.${decimalPart}"
                    }

                    if (!TextUtils.isEmpty(integerChinese)) {
                        // Set to -1 because the handler increments before it indexes, so the first
                        // message, 500 ms from now, plays index 0.
                        num = -1
                        mHandler.removeMessages(MESSAGEID)
                        mHandler.sendEmptyMessageDelayed(MESSAGEID, 500)
                    }

                }


                // The counter is read, stored back plus one, and that same value is the record's
                // id, so the first saved result gets id 1.
                val historyId = FastMmkvUtil.getInt("science_history_id", 0)
                FastMmkvUtil.setInt("science_history_id", historyId + 1)
                // History stores what the two views show at this moment rather than the raw string
                // s.
                val formulaText = requireView().findViewById<TextView>(R.id.tv_ca_formula).text.toString()
                val resultText = requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()

                ScienceHistoryUtils.insertHistory(
                    History(
                        historyId + 1,
                        formulaText,
                        resultText,
                        System.currentTimeMillis(),
                        false
                    )
                )
            }

            override fun onExpression(s: String?) {
                requireView().findViewById<TextView>(R.id.tv_ca_formula).text = s
            }

            override fun onFunctionCapital() {
                // An empty field is treated as "0", and thousands separators are removed before
                // the number check.
                val content = if (TextUtils.isEmpty(requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString())) {
                    "0"
                } else {
                    requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                        .replace(",", "")
                }
                // The dialog opens only for text that NumberUtils.isNumber accepts and that
                // contains neither '-' nor 'N'; all other text gets a toast instead.
                if (NumberUtils.isNumber(content) && !(content.contains("-") || content.contains("N"))){
                    CapitalDialog(requireActivity(), content).show()
                }else{
                    Toast.makeText(activity,"不是数字格式！",Toast.LENGTH_SHORT).show()
                }

            }
        })
        // Every button below is handled by onClick through this fragment.
        requireView().findViewById<TextView>(R.id.calc_btn_div).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_mul).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_sub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_decimal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_equal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_clear).setOnClickListener(this)
        requireView().findViewById<CalcEraseButton>(R.id.calc_btn_erase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_π).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_e).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_percent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_negate).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_angle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_copy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_angle).setOnLongClickListener(object :
            View.OnLongClickListener {
            // Returning true consumes the long press, so Android does not also deliver a click and
            // the mode does not toggle.
            override fun onLongClick(v: View?): Boolean {
                AngleChangeDialog(requireActivity()).show()
                return true
            }

        })


        // Runs once: the listener removes itself on its first callback, after ll_science_top has a
        // measured height.
        requireView().findViewById<LinearLayout>(R.id.ll_science_top).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                requireView().findViewById<LinearLayout>(R.id.ll_science_top).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
                val r = Rect()
                requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = requireActivity().windowManager.defaultDisplay.height
                FastLogUtils.e("screen height $screenHeight")
                val llHeight = requireView().findViewById<LinearLayout>(R.id.ll_science_top).height
                FastLogUtils.e("ll height $llHeight")
                FastLogUtils.e("reHeight height ${r.top}")
                // Example: a 2000 px screen, an 800 px top block and 43dp at density 3 (129 px)
                // give 1071 px.
                popHeight = screenHeight - llHeight - FastSizeUtils.dp2px(43f)
                FastLogUtils.e("pop height $popHeight")
            }

        })

        showGuide()
    }

    /**
     * Text being read out by the handler; each accepted result replaces it.
     */
    var integerChinese = ""
    /**
     * Each MESSAGEID advances num, plays the character at num and schedules the next step 500 ms
     * later. For a 3-character string it plays indices 0, 1 and 2, then stops when num reaches 3.
     */
    val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGEID -> {
                    // Clearing pending copies first keeps only one readout chain alive.
                    removeMessages(MESSAGEID)
                    num++
                    if (num < integerChinese.length) {
                        SoundVibrationTool.playSound(integerChinese.get(num).toString())
                        sendEmptyMessageDelayed(MESSAGEID, 500)
                    }
                }
            }
        }
    }

    var num = -1

    /**
     * Fields in the companion are shared by every instance of this fragment and with any code that
     * reads them.
     */
    companion object {
        var MESSAGEID = 100
        var isCurrentValue = true
    }

    override fun onClick(v: View) {

        // Copy and history leave the readout running and do not re-arm '='.
        if (!(v.id == R.id.calc_btn_copy || v.id == R.id.calc_btn_history)) {
            mHandler.removeMessages(MESSAGEID)
            // '=' is left out so it cannot re-arm its own gate before the check below.
            if (v.id != R.id.calc_btn_equal) {
                isCurrentValue = true
            }
        }
        when (v.id) {
            R.id.calc_btn_clear -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_clear)
                presenter.onClean(presenter.ALL_CLEAN)
            }
            R.id.calc_btn_add -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_add)
                presenter.onDigitBtnClicked("+")
            }
            R.id.calc_btn_sub -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_sub)
                presenter.onDigitBtnClicked("-")
            }
            R.id.calc_btn_div -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_div)
                presenter.onDigitBtnClicked("÷")
            }
            R.id.calc_btn_mul -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_mul)
                presenter.onDigitBtnClicked("×")
            }
            R.id.calc_btn_equal -> {
                // A repeated '=' with no key in between does nothing, not even sound.
                if (!isCurrentValue)
                    return
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_equal)
                presenter.onDigitBtnClicked("=")

            }
            R.id.calc_btn_decimal -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(".")
                presenter.onDigitBtnClicked(".")
            }
            R.id.calc_btn_percent -> {
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.centSoundPool)
                presenter.onDigitBtnClicked("%")
            }
            R.id.calc_btn_negate -> {
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
                // Negation reaches the presenter as the key "!".
                presenter.onDigitBtnClicked("!")
            }
            R.id.calc_btn_π -> {
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("π")
            }
            R.id.calc_btn_e -> {
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
                presenter.onDigitBtnClicked("e")
            }
            R.id.calc_btn_angle -> {
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
                // Toggles between the two labels and stores the matching presenter constant. If
                // the label matches neither, system keeps its old value and that value is sent
                // again.
                if (requireView().findViewById<TextView>(R.id.calc_btn_angle).text.equals("角度制")) {
                    requireView().findViewById<TextView>(R.id.calc_btn_angle).text = "弧度制"
                    FastToastUtils.showShort("已切换到弧度制")
                    system = presenter.radians
                } else if (requireView().findViewById<TextView>(R.id.calc_btn_angle)
                        .text
                        .equals("弧度制")
                ) {
                    requireView().findViewById<TextView>(R.id.calc_btn_angle).text = "角度制"
                    FastToastUtils.showShort("已切换到角度制")
                    system = presenter.degrees
                }

                // The mode is passed as an ordinary key string, on the same path as digits and
                // operators.
                presenter.onDigitBtnClicked(system)

            }
            R.id.calc_btn_erase -> {
                //震动声音
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_erase)
                // Erase removes input step by step with GRADUALLY_CLEAN, while clear uses
                // ALL_CLEAN.
                presenter.onClean(presenter.GRADUALLY_CLEAN)

            }
            R.id.calc_btn_copy -> {
                // An empty result field copies "0".
                val copyText = if (requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString().isEmpty()){
                    "0"
                }else{
                    requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                }
                CopyUtils.toCopy(copyText)

            }
            R.id.calc_btn_history -> {
                // A new popup is built on each tap from the current popHeight, then shown below
                // ll_science_top.
                mHistoryPopupWindow =
                    QMHistoryPopUtil.initHistoryPopuWindow(requireActivity(), popHeight, 1)
                mHistoryPopupWindow?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.ll_science_top))
            }
        }
    }

    override fun onDestroy() {
        // 清除所有消息和回调
        super.onDestroy()
        // The handler runs on the main looper, so without this a pending readout would keep
        // calling playSound after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    var myAdapter: MyAdapter? = null

    /**
     * Property initializers run in declaration order, so presenter and mHandler, declared above,
     * are already set when these pages are constructed.
     */
    var firstKindFragment: FXFirstKindFragment =
        FXFirstKindFragment(
            presenter,
            mHandler
        )
    var secondKindFragment: FXSecondKindFragment =
        FXSecondKindFragment(
            presenter,
            mHandler
        )
}

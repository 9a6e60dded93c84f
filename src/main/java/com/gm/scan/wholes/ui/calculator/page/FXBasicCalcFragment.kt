/*
 * A basic calculator screen that forwards each key press to a SciencePresenter as a text token and
 * shows what the presenter reports back in the input field and the formula line. When the
 * presenter reports a result, the integer part is turned into a spoken form with
 * MoneyUtil.toChinese, and mHandler plays it one character every 500 ms. The result is also saved
 * as a History entry under an id counter kept in FastMmkvUtil. isCurrentValue and the pending
 * playback message are shared by the digit listeners, onClick and the result callback: any input
 * key cancels playback and re-arms the equal key. The history popup uses a height measured once
 * after the first layout.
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

import com.gm.scan.wholes.R
import com.gm.scan.wholes.ext.isContainChinese
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.calculator.CaEditText
import com.gm.scan.wholes.ui.calculator.CapitalDialog
import com.gm.scan.wholes.ui.calculator.CommonPoPWindow
import com.gm.scan.wholes.ui.calculator.CopyUtils
import com.gm.scan.wholes.ui.calculator.History
import com.gm.scan.wholes.ui.calculator.MoneyUtil
import com.gm.scan.wholes.ui.calculator.NumberUtils
import com.gm.scan.wholes.ui.calculator.QMHistoryPopUtil
import com.gm.scan.wholes.ui.calculator.qm_calculator.BasicHistoryUtils
import com.gm.scan.wholes.ui.calculator.qm_calculator.CalcEraseButton
import com.gm.scan.wholes.ui.calculator.qm_calculator.CalcNumpadLayout
import com.gm.scan.wholes.ui.calculator.qm_calculator.SciencePresenter
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool
import com.gm.scan.wholes.util.FastLogUtils
import com.gm.scan.wholes.util.FastMmkvUtil
import com.gm.scan.wholes.util.FastSizeUtils

import colorkit.views.views.TextColorUtils

class FXBasicCalcFragment : BaseQSMFragment(), View.OnClickListener {
    private var mHistoryPopupWindow: CommonPoPWindow? = null
    /**
     * Height passed to the history popup; it stays 0 until onGlobalLayout in initView has run.
     */
    private var popHeight: Int = 0

    override fun setLayoutResId(): Int {
        return R.layout.fragment_basic_calc
    }

    /**
     * Set to true by any input key and to false when a result arrives; while false the equal key
     * returns early, so pressing "=" twice in a row is ignored.
     */
    private var isCurrentValue = true

    private var presenter: SciencePresenter? = null

    override fun initData() {
        // Index i is both the position in CALCULATOR.buttonIds and the digit sent, so the first
        // ten ids must be the digit buttons 0 to 9 in order.
        for (i in 0..9) {
            requireView().findViewById<TextView>(CalcNumpadLayout.CALCULATOR.buttonIds[i])
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        isCurrentValue = true
                        // Stops any result read-out still in progress as soon as a new digit is
                        // typed.
                        mHandler.removeMessages(MESSAGEID)

                        SoundVibrationTool.startSoundAndVibrator(i.toString())
                        // presenter is created in initView, so a click before that would throw at
                        // the !!.
                        presenter!!.onDigitBtnClicked(i.toString())
                    }
                })
        }

        // All the non-digit keys share this fragment's onClick.
        requireView().findViewById<TextView>(R.id.calc_btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_sub).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_mul).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_div).setOnClickListener(this)
        requireView().findViewById<CalcEraseButton>(R.id.calc_btn_erase).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_clear).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_sign).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_decimal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_equal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_brackets).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_percent).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_copy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_history).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.calc_btn_capital).setOnClickListener(this)
    }

    override fun initView() {
        presenter = SciencePresenter()

        presenter!!.setOnInputListener(object : SciencePresenter.InputListener {
            override fun onCurrentValue(value: String) {
                requireView().findViewById<CaEditText>(R.id.et_ca_input)
                    .setTextColor(resources.getColor(R.color.color_484848))
                requireView().findViewById<CaEditText>(R.id.et_ca_input).setText(value)
            }

            override fun onExpression(expression: String) {
                requireView().findViewById<TextView>(R.id.tv_ca_formula).text = expression
            }

            // A null result, or one containing Chinese text, skips both the read-out and the
            // history entry.
            override fun onEqualResult(result: String?) {
                isCurrentValue = false
                TextColorUtils.setTextColorRes(
                    requireView().findViewById<CaEditText>(R.id.et_ca_input),
                    R.color.colorAccent
                )

                var integerPart = ""
                var decimalPart = ""
                if (result != null && !isContainChinese(result)) {
                    var finalResult: String = result
                    // Splits at the first "." only when it is not the leading character. For
                    // "-1234.5" this gives integerPart "-1234" and decimalPart "5".
                    if (result.indexOf(".") > 0) {
                        integerPart = result.substring(0, result.indexOf("."))
                        decimalPart = result.substring(result.indexOf(".") + 1)
                        finalResult = integerPart
                    }
                    // The sign is taken off the first character so only digits reach
                    // MoneyUtil.toChinese. For "-1234" this gives symbol "-" and finalResult
                    // "1234".
                    var symbol = ""
                    if (finalResult.contains("-")) {
                        symbol = "-"
                        finalResult = finalResult.substring(1)
                    }
                    if (finalResult.length <= 16) {//最多16位，大于16位不转换
                        // For "1234.5", integerChinese becomes the converted "1234" + '.' + "5". A
                        // zero integer part stays the literal "0" instead of being converted.
                        if (TextUtils.isEmpty(decimalPart)) {
                            integerChinese = symbol + if (finalResult == "0") "0" else
                                MoneyUtil.toChinese(finalResult)
                        } else {
                            integerChinese = symbol + (if (finalResult == "0") "0" else
                                MoneyUtil.toChinese(finalResult)) + '.' + decimalPart
                        }

                        if (!TextUtils.isEmpty(integerChinese)) {
                            // num starts at -1 because the handler increments it before reading,
                            // so the first message plays index 0, 500 ms from now.
                            num = -1
                            mHandler.removeMessages(MESSAGEID)
                            mHandler.sendEmptyMessageDelayed(MESSAGEID, 500)
                        }
                    }

                    // The counter is incremented and saved before the insert, so each result gets
                    // a new id even across restarts. Results longer than 16 digits are still
                    // recorded, since this step sits outside the length check.
                    var id = FastMmkvUtil.getInt("basic_history_id", 0)
                    id++
                    FastMmkvUtil.setInt("basic_history_id", id)
                    BasicHistoryUtils.insertHistory(
                        History(
                            id,
                            requireView().findViewById<TextView>(R.id.tv_ca_formula).text.toString(),
                            requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString(),
                            System.currentTimeMillis(),
                            false
                        )
                    )
                }
            }

            override fun onFunctionCapital() {
                // An empty field counts as "0", and commas are removed, so "1,234" is checked as
                // "1234". Negative values and any text containing "N" are rejected before the
                // dialog opens.
                val currentValue = if (TextUtils.isEmpty(
                        requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                    )
                ) "0"
                else requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                    .replace(",", "")
                if (NumberUtils.isNumber(currentValue) && !currentValue.contains("-") && !currentValue.contains(
                        "N"
                    )
                )
                    CapitalDialog(requireActivity(), currentValue).show()
                else
                    Toast.makeText(activity, "不是数字格式！", Toast.LENGTH_SHORT).show()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ll_input_top)
            .viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself on the first call, so popHeight is computed only
                // once. Example: a 2000 px screen, a 600 px ll_input_top and 43 dp at density 3
                // (129 px) give 2000 - 600 - 129 = 1271. The visible frame r is only logged.
                override fun onGlobalLayout() {
                    requireView().findViewById<LinearLayout>(R.id.ll_input_top)
                        .viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val r = Rect()
                    requireActivity().window.decorView.getWindowVisibleDisplayFrame(r)
                    val screenHeight: Int = requireActivity().windowManager.defaultDisplay.height
                    FastLogUtils.e("screen height $screenHeight")
                    val height =
                        requireView().findViewById<LinearLayout>(R.id.ll_input_top).height
                    FastLogUtils.e("ll height $height")
                    FastLogUtils.e("reHeight height ${r.top}")
                    popHeight =
                        screenHeight - height - FastSizeUtils.dp2px(43f)
                    FastLogUtils.e("pop height $popHeight")
                }

            })
    }

    override fun onClick(view: View?) {
        // Copy, history and capital leave playback and isCurrentValue as they are. Equal cancels
        // playback but does not re-arm isCurrentValue, which is what lets the early return below
        // block a repeated "=".
        if (view!!.id != R.id.calc_btn_copy && view.id != R.id.calc_btn_history && view.id != R.id.calc_btn_capital) {
            mHandler.removeMessages(MESSAGEID)
            if (view.id != R.id.calc_btn_equal)
                isCurrentValue = true
        }

        when (view.id) {
            R.id.calc_btn_add -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_add)
                presenter!!.onDigitBtnClicked("+")
            }
            R.id.calc_btn_sub -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_sub)
                presenter!!.onDigitBtnClicked("-")
            }
            R.id.calc_btn_mul -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_mul)
                presenter!!.onDigitBtnClicked("×")
            }
            R.id.calc_btn_div -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_div)
                presenter!!.onDigitBtnClicked("÷")
            }
            R.id.calc_btn_sign -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_sign)
                presenter!!.onDigitBtnClicked("+/-")
            }
            R.id.calc_btn_decimal -> {
                SoundVibrationTool.startSoundAndVibrator(".")
                presenter!!.onDigitBtnClicked(".")
            }
            R.id.calc_btn_equal -> {
                if (!isCurrentValue) return
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_equal)
                presenter!!.onDigitBtnClicked("=")
            }
            R.id.calc_btn_erase -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_erase)
                // Erase and clear differ only in the clean mode constant they pass to the
                // presenter.
                presenter!!.onClean(presenter!!.GRADUALLY_CLEAN)
            }
            R.id.calc_btn_clear -> {
                SoundVibrationTool.startSoundAndVibrator(R.id.calc_btn_clear)
                presenter!!.onClean(presenter!!.ALL_CLEAN)
            }
            // Unlike the other keys, the capital key plays no sound and uses a safe call instead
            // of !!.
            R.id.calc_btn_capital -> presenter?.onDigitBtnClicked("大写")
            R.id.calc_btn_brackets -> {
                // sound key for the bracket button
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.bracketSoundPool)
                presenter!!.onDigitBtnClicked("(")
            }

            R.id.calc_btn_percent -> {
                // sound key for the percent button
                SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.centSoundPool)
                presenter!!.onDigitBtnClicked("%")
            }
            R.id.calc_btn_copy -> {
                val value = requireView().findViewById<CaEditText>(R.id.et_ca_input).text.toString()
                // An empty input copies "0".
                CopyUtils.toCopy(if (value.isEmpty()) "0" else value)
            }
            R.id.calc_btn_history -> {
                // A new popup is built on every tap from the current popHeight and shown only when
                // the util returns one.
                mHistoryPopupWindow = QMHistoryPopUtil.initHistoryPopuWindow(
                    requireActivity(),
                    popHeight,
                    0
                )
                if (mHistoryPopupWindow != null) {
                    mHistoryPopupWindow!!.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.ll_input_top))
                }
            }
        }
    }

    /**
     * Message code for the read-out chain; every cancel and schedule in this class uses it.
     */
    private var MESSAGEID = 200
    var integerChinese = ""
    /**
     * Index of the last character played from integerChinese.
     */
    var num = -1//记录大写数字播放的位置
    /**
     * Runs on the main looper. Each message advances num, plays that character and schedules the
     * next one 500 ms later until the string runs out. For a three-character string the sounds
     * play at 500, 1000 and 1500 ms, and the message at 2000 ms finds num equal to the length and
     * stops.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGEID) {
                // Clears any duplicate queued message so only one read-out chain runs at a time.
                removeMessages(MESSAGEID)
                num++
                if (num < integerChinese.length) {
                    SoundVibrationTool.playSound(integerChinese[num].toString())
                    sendEmptyMessageDelayed(MESSAGEID, 500)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued read-out messages so no sound is played after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}

package com.gm.scan.wholes.ui.calculator.page

import android.os.Handler
import android.view.ViewGroup
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.calculator.qm_calculator.SciencePresenter
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool

/** First page of the science calculator's function keys (sin, cos, tan, ln, lg, √, x², x³, brackets, 大写). */
class FXFirstKindFragment(private val presenter: SciencePresenter, private val handler: Handler) : BaseQSMFragment() {
    override fun setLayoutResId() = R.layout.fragment_fx_first_kind
    override fun initView() = bindFunctionKeys(requireView().findViewById(R.id.gl_function_keys), presenter, handler)
    override fun initData() = Unit
}

/** Every child of keys sends its tag to presenter; like the main pad's keys it stops the readout and allows "=" again. */
internal fun bindFunctionKeys(keys: ViewGroup, presenter: SciencePresenter, handler: Handler) {
    for (i in 0 until keys.childCount) {
        keys.getChildAt(i).setOnClickListener {
            ScienceCalcFragmentZs.isCurrentValue = true
            handler.removeMessages(ScienceCalcFragmentZs.MESSAGEID)
            SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
            presenter.onDigitBtnClicked(it.tag as String)
        }
    }
}

/*
 * Binds the keys of the science calculator's first function page. Each child of the page's key
 * grid forwards its tag to the SciencePresenter after cancelling the handler's pending MESSAGEID
 * message and playing the tap sound and vibration. A page built with a presenter and handler uses
 * them. A page restored without them falls back to those of its ScienceCalcFragmentZs parent.
 */
package com.gm.scan.wholes.ui.calculator.page

import android.os.Handler
import android.view.ViewGroup
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.calculator.qm_calculator.SciencePresenter
import com.gm.scan.wholes.ui.calculator.qm_calculator.SoundVibrationTool

/**
 * First page of the science calculator's function keys (sin, cos, tan, ln, lg, √, x², x³, brackets, 大写).
 * A page that the fragment manager restores after a recreation is made without arguments.
 */
class FXFirstKindFragment(private val presenter: SciencePresenter? = null, private val handler: Handler? = null) : BaseQSMFragment() {
    override fun setLayoutResId() = R.layout.fragment_fx_first_kind
    override fun initView() = bindFunctionKeys(this, presenter, handler)
    override fun initData() = Unit
}

/**
 * Every function key of page sends its tag to presenter; like the main pad's keys it stops the readout and allows "="
 * again. A restored page has neither and uses those of the science calculator that holds it.
 */
internal fun bindFunctionKeys(page: BaseQSMFragment, presenter: SciencePresenter?, handler: Handler?) {
    val keys = page.requireView().findViewById<ViewGroup>(R.id.gl_function_keys)
    // The cast runs even when presenter and handler are given, so every page must sit inside a
    // ScienceCalcFragmentZs.
    val science = page.requireParentFragment() as ScienceCalcFragmentZs
    for (i in 0 until keys.childCount) {
        // Every direct child of gl_function_keys counts as a key and must carry a String tag, or
        // the click throws.
        keys.getChildAt(i).setOnClickListener {
            ScienceCalcFragmentZs.isCurrentValue = true
            (handler ?: science.mHandler).removeMessages(ScienceCalcFragmentZs.MESSAGEID)
            SoundVibrationTool.startSoundAndVibrator(SoundVibrationTool.tapSoundPool)
            (presenter ?: science.presenter).onDigitBtnClicked(it.tag as String)
        }
    }
}

/*
 * Second page of function keys. It differs from the first only in its layout and is bound by the
 * same bindFunctionKeys. It therefore also needs a science calculator parent and String tags on
 * its keys.
 */
package com.gm.scan.wholes.ui.calculator.page

import android.os.Handler
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.calculator.qm_calculator.SciencePresenter

/** Second page of the science calculator's function keys (inverse trigonometry, xʸ, ∛, +/-); restored like the first. */
class FXSecondKindFragment(private val presenter: SciencePresenter? = null, private val handler: Handler? = null) : BaseQSMFragment() {
    override fun setLayoutResId() = R.layout.fragment_fx_second_kind
    override fun initView() = bindFunctionKeys(this, presenter, handler)
    override fun initData() = Unit
}

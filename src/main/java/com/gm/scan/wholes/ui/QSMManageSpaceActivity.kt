/*
 * Shows the duod_activity_manage_space_sup layout and leaves both setup hooks of the base activity
 * empty.
 */
package com.gm.scan.wholes.ui

import android.os.Bundle

import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMActivity

class QSMManageSpaceActivity : BaseQSMActivity() {
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_manage_space_sup
    }
}

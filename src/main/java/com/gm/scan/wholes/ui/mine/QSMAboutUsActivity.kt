/*
 * Shows an about screen whose layout id comes from setLayoutId, with hooks that set the title and
 * app version text and make the back arrow close the screen.
 */
package com.gm.scan.wholes.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.util.FastAppUtils
import com.gm.scan.wholes.util.FastStatusBarUtil

class QSMAboutUsActivity : BaseQSMActivity() {

    override fun setLayoutId(): Int {
        return R.layout.duod_activity_about_us_sup
    }

    override fun initData() {
        FastStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        FastStatusBarUtil.darkMode(this,false)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name is prefixed with "V", so a name of 1.2.0 shows as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + FastAppUtils.getAppVersionName()
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Finishing the activity returns to the screen below it in the back stack.
            finish()
        }
    }

}

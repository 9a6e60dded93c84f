/*
 * Shows a first-run consent dialog whose text links to two web pages and whose two buttons report
 * the user's choice through AgreementCallBack. showAgreementDialog builds the dialog, stores the
 * callback and owner activity, then shows it. onCreate then sets up the window and calls initView,
 * which fills the text and wires the buttons. The callback must be set before any button tap, and
 * the owner activity is what the back key finishes, since an outside touch cannot close the
 * dialog.
 */
package com.gm.scan.wholes.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.web.QSMWebHelper
import com.gm.scan.wholes.util.FastSpanUtils

class QSMAgreementDialog : Dialog {
    /**
     * Stays null until setCallBack runs; both button listeners dereference it with !!.
     */
    private var mCallBack: AgreementCallBack? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    companion object {
        // A null activity shows nothing and drops the callback.
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            val dialog = activity?.let { QSMAgreementDialog(it) }
            dialog?.let {
                it.setCallBack(back)
                // The !! cannot throw here, because dialog is non-null only when activity was
                // non-null.
                it.setOwnerActivity(activity!!) // Set ownerActivity for QSMAgreementDialog
                it.show()
            }
        }

    }

    private fun initView() {

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "欢迎使用" + context.getString(R.string.app_name)
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight keeps a tapped link from leaving a coloured background behind.
        tvAgreement.highlightColor = Color.TRANSPARENT
        // The chain builds the consent sentence in order; each bracketed title is followed by a
        // colour and a click span, and create() finishes the text on tv_agreement.
        FastSpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }

                // Runs after super so the fixed link colour and underline replace the default link
                // style.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            }).append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()


        // Cancel reports onDelay, then closes the dialog so that it outlives no finished owner.
        // setCallBack must be called before a tap, or the !! throws.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallBack!!.onDelay()
                dismiss()
            }
        })
        // Agree reports onAgree first, then dismisses, so the caller can act while the dialog is
        // still showing.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mCallBack!!.onAgree()
                dismiss()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.duod_app_splash_dialog_agreement_sup)
        setCanceledOnTouchOutside(false)
        // A transparent window background with full width and wrapped height lets the layout's own
        // background set the dialog's shape.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            ownerActivity?.finish()// Close the activity that initiated the dialog
        }
        return true // Consume every key so the dialog cannot be dismissed
    }

    /**
     * Accepts null, but a null callback makes either button throw.
     */
    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }



    /**
     * The key names passed here are the same MMKV keys under which SplashActivityZs stores the
     * agreement URLs.
     */
    object Helper {
        fun showAgreement(context: Context) {
            QSMWebHelper.showWeb(context,"user_agreement","用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            QSMWebHelper.showWeb(context,"privacy_agreement","隐私政策", 1)
        }
    }
}

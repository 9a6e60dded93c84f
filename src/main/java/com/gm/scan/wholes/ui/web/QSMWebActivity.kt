/*
 * Shows one web page in a WebView under a top bar, taking the title and address from the starting
 * Intent's "title" and "url" extras; the back icon closes the screen.
 */
package com.gm.scan.wholes.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.base.BaseQSMActivity
import com.gm.scan.wholes.util.FastStatusBarUtil

/** A page of the web, with a title and back; started by QSMWebHelper with "url" and "title". */
class QSMWebActivity : BaseQSMActivity() {

    override fun setLayoutId(): Int = R.layout.duod_activity_web_sup

    override fun initView(savedInstanceState: Bundle?) {
        // Moves the top bar's content down by the status bar height.
        FastStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Links inside the page open here rather than in a browser.
        webView.webViewClient = WebViewClient()
        // A missing extra falls back to "" so loadUrl never gets null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}

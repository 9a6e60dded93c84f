/*
 * Starts QSMWebActivity with a title and an address read from FastMmkvUtil under a settings key,
 * so the address can change without code changes.
 */
package com.gm.scan.wholes.ui.web

import android.content.Context
import android.content.Intent
import com.gm.scan.wholes.util.FastMmkvUtil

object QSMWebHelper {

    /**
     * Opens the web screen titled [title] on the address stored under [key] (the agreement
     * addresses that the splash stores). [type] is the page kind; every caller passes 1, a stored
     * agreement page, the only kind there is.
     */
    @JvmStatic
    fun showWeb(context: Context, key: String, title: String, type: Int) {
        // A key never stored yields FastMmkvUtil.getString's default rather than null.
        context.startActivity(
            Intent(context, QSMWebActivity::class.java)
                .putExtra("url", FastMmkvUtil.getString(key))
                .putExtra("title", title)
        )
    }
}

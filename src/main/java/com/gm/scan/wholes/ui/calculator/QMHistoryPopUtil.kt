/*
 * Builds the history popup for either calculator. The chosen history store fills a list once, when
 * the popup is created. The clear button asks for confirmation, then empties both the store and
 * the list on screen.
 */
package com.gm.scan.wholes.ui.calculator

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gm.scan.wholes.R
import com.gm.scan.wholes.ui.calculator.qm_calculator.BasicHistoryUtils
import com.gm.scan.wholes.ui.calculator.qm_calculator.ScienceHistoryUtils

object QMHistoryPopUtil {
    /** A popup of the history of the basic (type 0) or science (type 1) calculator, newest first. */
    fun initHistoryPopuWindow(activity: Activity, height: Int, type: Int): CommonPoPWindow {
        // Any type other than 0 gets the science history.
        val store = if (type == 0) BasicHistoryUtils else ScienceHistoryUtils
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_history, null)
        // The list is read from storage once here, so entries saved while this popup exists do not
        // appear in it.
        val adapter = object : BaseQuickAdapter<History, BaseViewHolder>(R.layout.item_history, store.getHistoryList()) {
            override fun convert(holder: BaseViewHolder, item: History) {
                holder.setText(R.id.tv_expression, item.expression).setText(R.id.tv_result, item.result)
            }
        }
        view.findViewById<RecyclerView>(R.id.rv_history).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
        view.findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            val dialog = DeleteHistoryDialog(activity)
            dialog.setSureListener(object : DeleteHistoryDialog.Linstener {
                override fun onClick() {
                    store.clearHistory()
                    // Clearing the store does not touch the adapter's own list, so the list on
                    // screen is emptied here as well.
                    adapter.setList(null)
                }
            })
            dialog.show()
        }
        // Full width and the caller's height; the popup is returned unshown.
        return CommonPoPWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height)
    }
}

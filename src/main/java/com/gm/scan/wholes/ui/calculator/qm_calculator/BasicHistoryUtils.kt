/*
 * Keeps each calculator's history through FastMmkvUtil as a Gson JSON list under its own key.
 * Every call reads or rewrites the whole list.
 */
package com.gm.scan.wholes.ui.calculator.qm_calculator

import com.gm.scan.wholes.ui.calculator.History
import com.gm.scan.wholes.util.FastMmkvUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The basic calculator's history. */
object BasicHistoryUtils : HistoryList("basic_history")

/** One calculator's history, newest first, kept across launches as a JSON list under key. */
open class HistoryList(private val key: String) {
    /**
     * Prepends, so index 0 is always the newest; the list has no size limit.
     */
    fun insertHistory(history: History) = save(listOf(history) + getHistoryList())

    /**
     * A missing or empty stored string parses to null and yields a new empty list.
     */
    fun getHistoryList(): MutableList<History> =
        Gson().fromJson(FastMmkvUtil.getString(key), object : TypeToken<MutableList<History>>() {}.type) ?: ArrayList()

    fun clearHistory() = save(emptyList())

    private fun save(list: List<History>) = FastMmkvUtil.set(key, Gson().toJson(list))
}

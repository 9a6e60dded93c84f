package com.gm.scan.wholes.ui.calculator.qm_calculator

/** The science calculator's history. */
object ScienceHistoryUtils : HistoryList("science_history")

/*
 * Holds one calculator history entry: its expression, result, time and selection flag.
 */
package com.gm.scan.wholes.ui.calculator

data class History(
    var id:Int=0,
    var expression: String ?=null,
    var result: String ?=null,
    var time: Long ?=null,
    var isSelected: Boolean ?= false
)

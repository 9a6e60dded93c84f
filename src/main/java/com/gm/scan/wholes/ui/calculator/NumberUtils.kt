/*
 * Checks whether text is a plain signed decimal, with no exponent or separators.
 */
package com.gm.scan.wholes.ui.calculator

object NumberUtils {
    /** A plain decimal number such as "12", "-3.5", "12." or ".5". */
    fun isNumber(str: String): Boolean = str.matches(Regex("-?(\\d+\\.?\\d*|\\.\\d+)"))
}

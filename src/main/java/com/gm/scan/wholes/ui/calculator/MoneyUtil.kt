/*
 * Spells a decimal amount string in Chinese money capitals. The integer part is built digit by
 * digit with 拾佰仟 inside each group of four and 万 or 亿 between groups, then 角 and 分 are added from
 * the first two decimals.
 */
package com.gm.scan.wholes.ui.calculator

/** Amounts written in Chinese money capitals. */
object MoneyUtil {
    private const val DIGITS = "零壹贰叁肆伍陆柒捌玖"
    private val UNITS = arrayOf("", "拾", "佰", "仟")

    /**
     * "1234.5" → 壹仟贰佰叁拾肆元伍角, "1234.05" → 壹仟贰佰叁拾肆元零伍分, "0.5" → 伍角. Takes an unsigned
     * amount; decimals after the second are ignored and no 整 is added.
     */
    fun toChinese(amount: String): String {
        val dot = amount.indexOf('.')
        // Leading zeros are trimmed, so a zero integer part becomes empty and counts as absent in
        // the checks below.
        val integer = (if (dot < 0) amount else amount.substring(0, dot)).trimStart('0')
        val fraction = if (dot < 0) "00" else amount.substring(dot + 1).padEnd(2, '0')
        val sb = StringBuilder()
        // Set by each zero digit and cleared by the next nonzero one, so a run of zeros gives a
        // single 零: "1001" gives 壹仟零壹元.
        var zero = false
        integer.forEachIndexed { i, c ->
            val p = integer.length - 1 - i
            if (c == '0') zero = true else {
                if (zero) sb.append('零')
                zero = false
                sb.append(DIGITS[c - '0']).append(UNITS[p % 4])
            }
            // 万 and 亿 close a group of four digits unless all four are zero.
            if (p > 0 && p % 4 == 0 && integer.substring(maxOf(0, i - 3), i + 1).any { it != '0' }) {
                // At p = 4 this adds 万, at 8 亿, at 12 万亿: "100000" gives 壹拾万元.
                sb.append(if (p / 4 % 2 == 1) "万" else "").append("亿".repeat(p / 8))
            }
        }
        val jiao = fraction[0] - '0'
        val fen = fraction[1] - '0'
        // 元 follows a nonzero integer part; an amount that is all zero, such as "0", gives 零元.
        if (integer.isNotEmpty() || jiao + fen == 0) sb.append(if (integer.isEmpty()) "零元" else "元")
        if (jiao > 0) sb.append(DIGITS[jiao]).append('角')
        if (fen > 0) sb.append(if (jiao == 0 && integer.isNotEmpty()) "零" else "").append(DIGITS[fen]).append('分')
        return sb.toString()
    }
}

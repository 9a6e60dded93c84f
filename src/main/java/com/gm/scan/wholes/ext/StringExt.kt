package com.gm.scan.wholes.ext

/** True when str holds a Chinese character (the calculators' error texts do). */
fun isContainChinese(str: String): Boolean = str.any { it in '\u4e00'..'\u9fa5' }

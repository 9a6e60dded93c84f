/*
 * Tells whether a value of any type is absent or has no content.
 */
package com.gm.scan.wholes.util

object FastObjectUtils {

    /** Null, an empty text, an empty collection or map, or an empty array. */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        // Any other type, such as a number or a primitive array like IntArray, counts as not
        // empty.
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}

/*
 * Collects appended pieces in one SpannableStringBuilder and styles the most recent piece, from
 * its start offset to the current end. create then puts the finished text on the TextView.
 */
package com.gm.scan.wholes.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/** Builds a styled text piece by piece for a TextView; each setter styles the piece appended last. */
class FastSpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    /**
     * Offset where the last appended piece begins; each setter spans from here to the builder's
     * end.
     */
    private var start = 0

    companion object {
        @JvmStatic
        fun with(textView: TextView): FastSpanUtils = FastSpanUtils(textView)
    }

    fun append(text: CharSequence): FastSpanUtils {
        // Taking the length before the append marks the new piece: after "ab" then "cde", start is
        // 2 and a colour covers only "cde".
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): FastSpanUtils = span(ForegroundColorSpan(color))

    /** Clickable pieces need the TextView to pass taps to its links. */
    fun setClickSpan(clickSpan: ClickableSpan): FastSpanUtils {
        textView.movementMethod = LinkMovementMethod.getInstance()
        return span(clickSpan)
    }

    private fun span(what: Any): FastSpanUtils {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text that is appended later at
        // its end.
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /** Sets the text on the TextView. */
    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }
}

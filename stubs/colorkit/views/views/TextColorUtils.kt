// Stand-in for the text-colour helper library that both calculators call. Only the member they call.
package colorkit.views.views

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object TextColorUtils {
    /** Sets the text colour of view from a colour resource. */
    @JvmStatic
    fun setTextColorRes(view: TextView, @ColorRes colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))
}

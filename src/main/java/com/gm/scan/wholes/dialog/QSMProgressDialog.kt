/*
 * Progress can be set at any time. The setter stores the value and showProgress() paints it only
 * once the view exists, and onViewCreated paints whatever was stored before. With isCancelable
 * false, back presses and outside taps do not close the dialog, and showDialog() checks isAdded so
 * the same fragment is not shown twice.
 */
package com.gm.scan.wholes.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gm.scan.wholes.R

/** A progress bar with its percentage (progress, 0 to 100) that the user cannot dismiss. */
class QSMProgressDialog(context: Context) : DialogFragment() {

    var progress: Int = 0
        set(value) {
            field = value
            showProgress()
        }

    init {
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qsm_dialog_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = showProgress()

    /** Shows the dialog unless it is already showing. */
    fun showDialog(fragmentManager: FragmentManager) {
        if (!isAdded) show(fragmentManager, "QSMProgressDialog")
    }

    private fun showProgress() {
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.pb_progress).progress = progress
        // For example, progress 42 sets the bar to 42 and the text to "42%"; no clamping is done
        // here.
        view.findViewById<TextView>(R.id.tv_progress).text = "$progress%"
    }
}

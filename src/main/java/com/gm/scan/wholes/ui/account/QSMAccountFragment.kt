/*
 * The settings switches and the decimal-places picker take their state from the QSMScanAC
 * singleton when the view is built, and write every change straight back to it. Feedback goes
 * through a reused QSMEditContentDialog to FastFeedbackViewModelSup, whose feedback LiveData is
 * observed with the view lifecycle and shown as a toast. BaseQSMFragment calls initView before
 * initData, so the view model exists before any click can reach showFeedback.
 */
package com.gm.scan.wholes.ui.account

import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.gm.scan.wholes.R
import com.gm.scan.wholes.bean.QSMSupFeedbackBean
import com.gm.scan.wholes.config.QSMScanAC
import com.gm.scan.wholes.dialog.QSMEditContentDialog
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.ui.mine.QSMAboutUsActivity
import com.gm.scan.wholes.ui.splash.QSMAgreementDialog
import com.gm.scan.wholes.util.FastToastUtils
import com.gm.scan.wholes.vm.FastFeedbackViewModelSup
import com.gm.scan.wholes.vm.QSMViewModelFactory

/** Account tab: the QSMScanAC settings, feedback, the agreements and about us. */
class QSMAccountFragment : BaseQSMFragment() {

    private lateinit var feedbackViewModel: FastFeedbackViewModelSup
    private var editContentDialog: QSMEditContentDialog? = null

    override fun setLayoutResId(): Int = R.layout.duod_fragment_account_sup

    override fun initView() {
        val view = requireView()
        val config = QSMScanAC.getInstance()
        view.findViewById<Switch>(R.id.sw_vibration).apply {
            isChecked = config.vibration
            // The listener is set after isChecked, so the initial value is not written back.
            setOnCheckedChangeListener { _, checked -> config.vibration = checked }
        }
        view.findViewById<Switch>(R.id.sw_science).apply {
            isChecked = config.science
            setOnCheckedChangeListener { _, checked -> config.science = checked }
        }
        view.findViewById<Switch>(R.id.sw_push).apply {
            isChecked = config.push
            setOnCheckedChangeListener { _, checked -> config.push = checked }
        }
        val tvPoint = view.findViewById<TextView>(R.id.tv_point)
        // decimalPoint must stay within 0..10, the indices of POINTS: 0 shows 默认 and 3 shows 3位.
        tvPoint.text = POINT_TITLE + POINTS[config.decimalPoint]
        tvPoint.setOnClickListener {
            // The checked row starts at the stored index, and the chosen index is stored unchanged
            // before the dialog closes.
            AlertDialog.Builder(requireContext()).setTitle(POINT_TITLE)
                .setSingleChoiceItems(POINTS, config.decimalPoint) { dialog, which ->
                    config.decimalPoint = which
                    tvPoint.text = POINT_TITLE + POINTS[which]
                    dialog.dismiss()
                }.show()
        }
        view.findViewById<TextView>(R.id.tv_feedback).setOnClickListener { showFeedback() }
        view.findViewById<TextView>(R.id.tv_agreement).setOnClickListener { QSMAgreementDialog.Helper.showAgreement(requireContext()) }
        view.findViewById<TextView>(R.id.tv_privacy).setOnClickListener { QSMAgreementDialog.Helper.showPrivacy(requireContext()) }
        view.findViewById<TextView>(R.id.tv_about).setOnClickListener {
            startActivity(Intent(requireContext(), QSMAboutUsActivity::class.java))
        }
    }

    override fun initData() {
        // Scoped to this fragment's ViewModelStore, so it lives as long as the fragment does,
        // across view rebuilds.
        feedbackViewModel = ViewModelProvider(this, QSMViewModelFactory())[FastFeedbackViewModelSup::class.java]
        // The backend's answer to a delivered feedback.
        feedbackViewModel.feedback.observe(viewLifecycleOwner) { FastToastUtils.showShort(it) }
    }

    private fun showFeedback() {
        // Created once and kept, so later opens reuse the same dialog and the text typed in it.
        if (editContentDialog == null) {
            editContentDialog = QSMEditContentDialog(requireActivity(), "意见反馈", "请输入您的意见或建议")
        }
        // Set again on every open; setConfirmListen replaces the old listener, so each confirm
        // sends one feedback.
        editContentDialog!!.setConfirmListen(object : QSMEditContentDialog.OnClickListen {
            override fun onClickConfrim(content: String) {
                // Only content is given, so contact keeps its default.
                feedbackViewModel.getFeedback(QSMSupFeedbackBean(content))
            }
        })
        editContentDialog!!.show()
    }

    companion object {
        private const val POINT_TITLE = "小数点位数："
        /**
         * Index 0 means the default precision; index n means n places, from 1 to 10.
         */
        private val POINTS = arrayOf("默认", "1位", "2位", "3位", "4位", "5位", "6位", "7位", "8位", "9位", "10位")
    }
}

/*
 * Hosts two calculator child fragments in one container and switches between them with two tabs.
 * initView first takes back any calculators restored with this fragment, then setDefaultFragment
 * opens one based on a shared config flag. Each switch hides both children, resets both tabs to
 * grey, then adds the chosen calculator on first use or shows it after that, and marks its tab
 * selected. The tab's isSelected state also records which calculator is showing, so a tap on the
 * current tab does nothing.
 */
package com.gm.scan.wholes.ui.calculator.page

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.gm.scan.wholes.R
import com.gm.scan.wholes.config.QSMScanAC
import com.gm.scan.wholes.ext.loadInter
import com.gm.scan.wholes.ui.base.BaseQSMFragment
import com.gm.scan.wholes.util.FastStatusBarUtil

class CalculatorFXFragment : BaseQSMFragment() {

    /**
     * Created on first selection or taken back from restored children, then reused so later
     * switches show this same instance instead of adding another.
     */
    private var basicCalcFragment: FXBasicCalcFragment? = null
    private var scienceCalcFragment: ScienceCalcFragmentZs? = null


    /**
     * Only queues hide operations on the caller's transaction for whichever children exist;
     * nothing changes on screen until that transaction commits.
     */
    private fun hideFragment(transaction: FragmentTransaction){
        basicCalcFragment?.run(transaction::hide)
        scienceCalcFragment?.run(transaction::hide)
    }
    /**
     * 选择基本计算器
     */
    private fun selectBasic(){
        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)
        // Clears both tabs first so that only the tab chosen below ends up selected.
        updateDefault()
        if (basicCalcFragment==null){
            basicCalcFragment=FXBasicCalcFragment()
            // On first use the calculator is added into fl_calc_container; later calls only show
            // it, so each calculator is added at most once.
            transaction.add(R.id.fl_calc_container,basicCalcFragment!!)
        }else{
            transaction.show(basicCalcFragment!!)
        }
        requireView().findViewById<TextView>(R.id.tv_basic).setTextColor(resources.getColor(R.color.color_484848))
        // The click listeners read this flag to tell that the basic calculator is already showing.
        requireView().findViewById<TextView>(R.id.tv_basic).isSelected=true
        transaction.commit()
    }

    /**
     * 选择科学计算器
     */
    private fun selectScience(){
        val transaction = childFragmentManager.beginTransaction()
        hideFragment(transaction)
        updateDefault()
        if (scienceCalcFragment==null){
            scienceCalcFragment= ScienceCalcFragmentZs()
            transaction.add(R.id.fl_calc_container,scienceCalcFragment!!)
        }else{
            transaction.show(scienceCalcFragment!!)
        }
        requireView().findViewById<TextView>(R.id.tv_science).setTextColor(resources.getColor(R.color.color_484848))
        requireView().findViewById<TextView>(R.id.tv_science).isSelected=true
        transaction.commit()
    }


    /**
     * Puts both tabs in the unselected state with color_959595; the select methods then highlight
     * one of them.
     */
    private fun updateDefault(){
        requireView().findViewById<TextView>(R.id.tv_basic).isSelected=false
        requireView().findViewById<TextView>(R.id.tv_science).isSelected=false
        requireView().findViewById<TextView>(R.id.tv_basic).setTextColor(resources.getColor(R.color.color_959595))
        requireView().findViewById<TextView>(R.id.tv_science).setTextColor(resources.getColor(R.color.color_959595))
    }

    override fun initData()=Unit
    override fun initView() {

        FastStatusBarUtil.setPaddingSmart(requireActivity(),requireView().findViewById<LinearLayout>(R.id.ll_basic_top))

        // Calculators restored with this fragment are taken back, so that none is added twice.
        basicCalcFragment = childFragmentManager.fragments.filterIsInstance<FXBasicCalcFragment>().firstOrNull()
        scienceCalcFragment = childFragmentManager.fragments.filterIsInstance<ScienceCalcFragmentZs>().firstOrNull()
        // Must run after both fields are taken back, or a restored calculator would be added a
        // second time.
        setDefaultFragment()


        requireView().findViewById<TextView>(R.id.tv_basic).setOnClickListener {
            Log.e("home","tv_basic")
            // Returns early for the tab already showing, so no ad load or transaction happens.
            if (requireView().findViewById<TextView>(R.id.tv_basic).isSelected){
                return@setOnClickListener
            }
            Log.e("home","tv_basic111")

            // loadInter gets an empty callback, and selectBasic runs right after this call rather
            // than from that callback.
            requireActivity().loadInter {

            }
            selectBasic()

        }
        requireView().findViewById<TextView>(R.id.tv_science).setOnClickListener {
            Log.e("home","tv_science")
            // The same guard as the basic tab, based on whether the science tab is selected.
            if (requireView().findViewById<TextView>(R.id.tv_science).isSelected){
                return@setOnClickListener
            }
            Log.e("home","tv_science111")
            requireActivity().loadInter {

            }
            selectScience()
        }
    }

    /**
     * Public, so callers can switch back to the configured starting calculator later.
     */
    fun setDefaultFragment(){
        // QSMScanAC.getInstance().science picks which calculator opens first.
        if (QSMScanAC.getInstance().science) {
            selectScience()
        }else{
            selectBasic()
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }


}

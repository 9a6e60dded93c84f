/*
 * Serves a fixed, prebuilt list of fragment pages. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the page on screen reaches the resumed state.
 */
package com.gm.scan.wholes.ui.calculator.page

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of the science calculator's function keys. */
class MyAdapter(context: Context, fm: FragmentManager, private val list: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int) = list[position]
    override fun getCount() = list.size
}

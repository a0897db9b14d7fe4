/*
 * Pages through a given list of fragments in list order, so the page count is the list size.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state.
 */
package com.bratalia.music.adapter.viewPager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RegistrationAdapter(fm: FragmentManager,
                          var list: List<Fragment> = arrayListOf(),
                          val onGettingCurrentItem: () -> Int) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private fun getVisibleCallback(fragment: Fragment): (Fragment) -> Boolean = {
        (list.indexOf(fragment)) == onGettingCurrentItem()
    }

    override fun getItem(position: Int) = list[position]

    override fun getCount(): Int {
        return list.size
    }
}

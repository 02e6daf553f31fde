/*
 * Supplies ViewPager2 pages from a caller-supplied list of ready-made Fragment instances, using
 * the list size as the page count and the element at each position as that page.
 */
package com.calrofen.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentPagerAdapter(fragmentActivity: FragmentActivity, private val data: MutableList<Fragment>) : FragmentStateAdapter(fragmentActivity) {
    override fun createFragment(position: Int): Fragment {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }
}

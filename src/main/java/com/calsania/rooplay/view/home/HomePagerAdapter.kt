/*
 * Maps pager positions to new tab fragments: 0 is Play, 1 is Me, and any other position gives
 * Parents. getItemCount limits positions to 0 through 2.
 */
package com.calsania.rooplay.view.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The home tabs in tab order: Play, Me, Parents. The pages are children of the home fragment,
 * where they find the shared HomeViewModel.
 */
class HomePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> CombinedHomeFragment()
        1 -> HomeProfileFragment()
        else -> HomeAdminFragment()
    }
}

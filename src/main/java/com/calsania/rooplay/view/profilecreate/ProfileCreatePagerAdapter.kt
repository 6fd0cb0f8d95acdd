package com.calsania.rooplay.view.profilecreate

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ProfileCreatePagerAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {

    /**
     * Each request for a page builds a new fragment, as FragmentStateAdapter needs; list order is
     * page order.
     */
    private val fragments: List<() -> Fragment>
    = listOf(
        ::NameFragment,
        ::AgeFragment,
        ::AvatarFragment,
        ::InterestFragment
    )

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * FragmentStateAdapter hosts these as children of the given fragment, which
     * requireParentFragment in each page returns.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]()

}

/*
 * Supplies a pager with a fixed list of prebuilt fragments: the page count is the list size, and
 * each position returns the fragment at that index.
 */
package com.pelvonor.chat.modules.invite.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class InviteVpAdapter(var fragments: List<Fragment>,
                      fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

}

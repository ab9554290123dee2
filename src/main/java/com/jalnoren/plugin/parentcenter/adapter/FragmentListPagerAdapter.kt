/*
 * Serves a fixed list of fragments as pages: page n is fragments[n], and the page count is the
 * list size.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentListPagerAdapter(fm: FragmentManager, var fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

}

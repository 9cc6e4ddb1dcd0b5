/*
 * Hosts a two-page ViewPager2 driven by a bottom navigation bar. The pager is configured first.
 * The navigation listener then maps menu_main to page 0 and user_main to page 1. Finally both menu
 * ids are handed to setNavigationSelection.
 */
package com.zalsaro.zalsaro.ui.fragment

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.bindNavigationListener
import com.zalsaro.zalsaro.app.ext.setNavigationSelection
import com.zalsaro.zalsaro.app.ext.setupViewPager
import com.zalsaro.zalsaro.databinding.FragmentMainBinding
import com.zalsaro.zalsaro.viewmodel.state.MainFViewModel

class MainFragement : BaseFragment<MainFViewModel, FragmentMainBinding>() {

    /**
     * The layout comes from the com.zalsaro.tuzi R class, while the view ids below come from
     * com.zalsaro.zalsaro.
     */
    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_main


    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws a NullPointerException if the fragment view or this id is absent when
        // initView runs.
        val viewPager = view?.findViewById<ViewPager2>(R.id.mainViewpager)!!
        viewPager.setupViewPager(this)
        val bottomNav = view?.findViewById<BottomNavigationViewEx>(R.id.mainBottom)!!
        bottomNav.bindNavigationListener { itemId ->
            when (itemId) {
                com.zalsaro.tuzi.R.id.menu_main -> {
                    // Passing false jumps straight to the page without a smooth-scroll animation.
                    viewPager.setCurrentItem(0, false)
                }

                com.zalsaro.tuzi.R.id.user_main -> {
                    viewPager.setCurrentItem(1, false)
                }

            }
        }
        // Looks up the same bottom bar again and passes the two menu ids in page order, 0 then 1.
        view?.findViewById<BottomNavigationViewEx>(R.id.mainBottom)!!
            .setNavigationSelection(com.zalsaro.tuzi.R.id.menu_main, com.zalsaro.tuzi.R.id.user_main)
    }

    /**
     * Left empty: nothing is loaded lazily for this screen.
     */
    override fun lazyLoadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

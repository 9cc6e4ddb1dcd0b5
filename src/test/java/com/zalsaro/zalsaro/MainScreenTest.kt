/*
 * Checks the main screen before login. The pager has two pages with Home shown first, and the
 * bottom bar switches to Me and back. After a wait of just over two seconds, the logged-out user
 * is sent to the login destination.
 */
package com.zalsaro.zalsaro

import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.After
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun close() = closeActivities()

    @Test
    fun mainScreenSwitchesHomeAndMeAndSendsLoggedOutUserToLogin() {
        val activity = start(MainActivity::class.java)
        idleFor(100)
        val pager = activity.findViewById<ViewPager2>(R.id.mainViewpager)
        val bottom = activity.findViewById<BottomNavigationViewEx>(R.id.mainBottom)
        // One page for Home and one for Me.
        assertEquals(2, pager.adapter!!.itemCount)
        assertTrue(activity.screenText().contains("点击开始连接"))
        bottom.selectedItemId = R.id.user_main
        idleFor(100)
        assertEquals(1, pager.currentItem)
        assertTrue(activity.screenText().contains("退出登录"))
        bottom.selectedItemId = R.id.menu_main
        assertEquals(0, pager.currentItem)
        // The move to login happens only after enough idle time, so it is checked last.
        idleFor(2100)
        val nav = Navigation.findNavController(activity, R.id.host_fragment)
        assertEquals(R.id.loginFragment, nav.currentDestination!!.id)
    }
}

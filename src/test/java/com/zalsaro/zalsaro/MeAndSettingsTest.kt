/*
 * Robolectric tests for the Me page, with a login before each test. Logout clears the shown user,
 * and the next settings tap then leads to login. The auto-switch and drop settings survive a new
 * activity, and the drop modes exclude each other. Help opens the web page with its title and
 * link. openMe starts a fresh MainActivity and switches to Me; tap spaces clicks out with idle
 * time.
 */
package com.zalsaro.zalsaro

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.kyleduo.switchbutton.SwitchButton
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeAndSettingsTest {
    private lateinit var activity: MainActivity
    /**
     * This is a getter because activity is replaced when openMe runs again.
     */
    private val nav get() = Navigation.findNavController(activity, R.id.host_fragment)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Before
    fun login() = loginAs()

    @After
    fun close() = closeActivities()

    private fun openMe() {
        activity = start(MainActivity::class.java)
        activity.findViewById<BottomNavigationViewEx>(R.id.mainBottom).selectedItemId = R.id.user_main
        idleUntil { activity.screenText().contains("用户名:demo") }
    }

    private fun tap(id: Int) {
        // Idles before the click so taps are spaced apart, and briefly afterwards so the
        // navigation the click starts can settle.
        idleFor(600)
        activity.findViewById<View>(id).performClick()
        idleFor(50)
    }

    @Test
    fun meShowsTheUserAndLogoutClearsItAndGatesThePages() {
        openMe()
        assertEquals("2099-12-31 23:59:59", text(R.id.user_expired))
        tap(R.id.me_logout)
        assertEquals("未登陆", text(R.id.username))
        assertEquals("未登陆", text(R.id.user_expired))
        assertFalse(LoginHelper.isLoggedIn())
        // A settings tap made while logged out goes to login instead of the settings page.
        tap(R.id.me_auto)
        assertEquals(R.id.loginFragment, nav.currentDestination!!.id)
    }

    @Test
    fun settingsAreKeptAndDropModesExcludeEachOther() {
        openMe()
        tap(R.id.me_auto)
        assertEquals("自动切换", text(R.id.tv_title))
        activity.findViewById<SwitchButton>(R.id.auto_swiftch).performClick()
        val time = activity.findViewById<EditText>(R.id.edit_time)
        time.setText("45")
        time.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A non-numeric value is rejected, so 45 stays stored, as checked after the restart.
        time.setText("abc")
        time.onEditorAction(EditorInfo.IME_ACTION_DONE)
        activity.onBackPressedDispatcher.onBackPressed()
        tap(R.id.me_drop)
        val st = activity.findViewById<SwitchButton>(R.id.drop_st)
        val net = activity.findViewById<SwitchButton>(R.id.drop_net)
        // Turning on the network mode turns the first mode off again, which leaves only the
        // network mode set.
        st.performClick()
        net.performClick()
        assertFalse(st.isChecked)
        assertEquals(listOf(false, true, false), listOf(LoginHelper.isDropSt(), LoginHelper.isDropNet(), LoginHelper.isDropLoca()))
        // Closing here means the second openMe starts a new activity that must read the settings
        // back from storage.
        closeActivities()

        openMe()
        tap(R.id.me_auto)
        assertTrue(activity.findViewById<SwitchButton>(R.id.auto_swiftch).isChecked)
        assertEquals("45", text(R.id.edit_time))
    }

    @Test
    fun helpOpensTheWebPageWithItsTitleAndLink() {
        openMe()
        tap(R.id.me_help)
        assertEquals(R.id.webFragment, nav.currentDestination!!.id)
        assertEquals("使用帮助", text(R.id.tv_title))
        val web = activity.findViewById<WebView>(R.id.webcontent)
        // The shadow WebView records the last URL passed to loadUrl.
        assertEquals("https://www.example.com/", shadowOf(web).lastLoadedUrl)
    }
}

/*
 * Robolectric tests for login and the network layer, run against TestServer. They check the login
 * form's field checks and error dialogs, and that a good login is stored in LoginHelper and
 * App.appViewModel and shown on the Me page. They also check that an expired token is refreshed
 * and the call retried, that a refused refresh logs the user out while the original call fails
 * with its own status, and that auth resolves the user's node first.
 */
package com.zalsaro.zalsaro

import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.repository.request.HttpRequestCoroutine
import com.zalsaro.zalsaro.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.After
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class LoginAndNetworkTest {
    @After
    fun close() = closeActivities()

    @Before
    fun server() {
        // The property is read only so that the server exists before the activity's first request.
        TestServer.server
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun loginChecksFieldsThenStoresTheUserAndShowsThem() {
        val activity = start(MainActivity::class.java)
        val nav = Navigation.findNavController(activity, R.id.host_fragment)
        nav.navigate(R.id.action_to_loginFragment)
        idleFor(100)
        val button = activity.findViewById<TextView>(R.id.login_button)
        // The empty account is reported first, then the empty password, each in a dialog shown at
        // once; the wrong password needs the server, so its dialog is polled for.
        button.performClick()
        assertEquals("请填写账号", dialogMessage())
        activity.findViewById<EditText>(R.id.login_user_input).setText("demo")
        button.performClick()
        assertEquals("请填写密码", dialogMessage())
        activity.findViewById<EditText>(R.id.login_passwd_input).setText("wrong")
        button.performClick()
        idleUntil { dialogMessage() == "账号或密码错误" }
        assertFalse(LoginHelper.isLoggedIn())

        activity.findViewById<EditText>(R.id.login_passwd_input).setText("demo123")
        button.performClick()
        idleUntil { nav.currentDestination!!.id == R.id.mainFragement }
        assertTrue(LoginHelper.isLoggedIn())
        assertEquals("demo", LoginHelper.getLoginInfo()!!.username)
        assertEquals("demo", App.appViewModel.loginInfo.value!!.username)
        idleFor(100)
        // Page 1 of the main pager is the Me page, which shows the stored user and the expiry
        // time.
        activity.findViewById<ViewPager2>(R.id.mainViewpager).currentItem = 1
        idleUntil { activity.screenText().contains("用户名:demo") }
        assertTrue(activity.screenText().contains("2099-12-31 23:59:59"))
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetriedOnce() {
        loginAs()
        val oldToken = LoginHelper.getLoginInfo()!!.access_token
        // Invalidates the tokens the server has issued, so the next call is rejected until the
        // token is refreshed.
        TestServer.server.expireTokens()
        val answer = runBlocking { apiService.getUserinfo("demo") }
        assertEquals(200, answer.ret)
        // The stored token was replaced, which shows that the refresh happened before the retry
        // succeeded.
        assertNotEquals(oldToken, LoginHelper.getLoginInfo()!!.access_token)
        assertTrue(LoginHelper.isLoggedIn())
    }

    @Test
    fun refreshRefusedLogsTheUserOutAndTheRequestGetsItsOwnAnswer() {
        loginAs()
        // With a wrong stored password, the refresh login is refused.
        LoginHelper.setLoginInfo(LoginHelper.getLoginInfo()!!.copy(password = "changed"))
        TestServer.server.expireTokens()
        val failure = runCatching { runBlocking { apiService.getUserinfo("demo") } }.exceptionOrNull()
        // The 403 comes from the original request, not from the refresh.
        assertEquals(403, (failure as HttpException).code())
        assertFalse(LoginHelper.isLoggedIn())
    }

    @Test
    fun authAsksForTheUsersNodeThenItsTop() {
        loginAs()
        val answer = runBlocking { HttpRequestCoroutine.auth("demo") }
        // The user's node id is stored first, and the answer ends with that node's host and port.
        assertEquals(1, HttpRequestCoroutine.servernode_id)
        assertTrue(answer.data, answer.data.endsWith("127.0.0.1:1194"))
    }
}

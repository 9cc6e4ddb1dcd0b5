/*
 * Robolectric tests for how the Home connect button drives and shows the VPN states. They cover
 * connect and disconnect, staying disconnected when Home comes back, the expired-account dialog, a
 * 30-second timeout, and giving up on the third reconnect report. Each test logs in, waits for
 * Home's idle prompt, taps status_connect and polls that button's text. Engine states are injected
 * through VpnStatus.updateStateString, which is static, so the After step resets it to
 * not-connected to stop one test's state from reaching the next.
 */
package com.zalsaro.zalsaro

import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.ui.activity.MainActivity
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeConnectTest {
    /**
     * The activity is lazy so that it starts only after openHome has called loginAs.
     */
    private val activity by lazy { start(MainActivity::class.java) }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun openHome(username: String = "demo", password: String = "demo123") {
        loginAs(username, password)
        idleUntil { activity.screenText().contains("点击开始连接") }
    }

    @After
    fun engineStopped() {
        closeActivities()
        // Runs after the activities close, so no screen reacts to the reset.
        VpnStatus.updateStateString("NOPROCESS", "已断开", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
    }

    @Test
    fun connectShowsConnectedAndIpThenTapDisconnects() {
        openHome()
        activity.findViewById<View>(R.id.status_connect).performClick()
        // These are read straight after the click, before any idling, so they show the state in
        // which the request is being verified.
        assertEquals("正在验证....", text(R.id.tv_vpn_raw_status))
        assertEquals("连接中...", text(R.id.status_connect))
        idleUntil { text(R.id.status_connect) == "点击断开" }
        assertEquals(true, visible(R.id.bg_connect_tow))
        assertEquals(false, visible(R.id.bg_connect_on))
        // Gives the lookup that runs after connecting time to finish before polling for the
        // loopback address.
        idleFor(900)
        idleUntil { text(R.id.tv_text) == "127.0.0.1" }

        activity.findViewById<View>(R.id.status_connect).performClick()
        idleUntil { text(R.id.status_connect) == "点击开始连接" }
        assertEquals("未连接", text(R.id.tv_vpn_raw_status))
        assertEquals(true, visible(R.id.bg_connect_on))
    }

    @Test
    fun disconnectStaysWhenHomeComesBack() {
        openHome()
        activity.findViewById<View>(R.id.status_connect).performClick()
        idleUntil { text(R.id.status_connect) == "点击断开" }
        activity.findViewById<View>(R.id.status_connect).performClick()
        idleUntil { text(R.id.status_connect) == "点击开始连接" }
        // Records every level reported while Home is left and then shown again.
        val reported = mutableListOf<ConnectionStatus>()
        val listener = object : VpnStatus.StateListener {
            override fun updateState(state: String, logmessage: String, localizedResId: Int, level: ConnectionStatus, intent: android.content.Intent?) { reported.add(level) }
        }
        VpnStatus.addStateListener(listener)
        reported.clear()
        activity.findViewById<View>(R.id.state_history).performClick()
        val nav = Navigation.findNavController(activity, R.id.host_fragment)
        idleUntil { nav.currentDestination!!.id == R.id.connecthistoryFragment }
        // A not-connected report arrives while the history screen is shown; clearing the list
        // afterwards counts only reports caused by going back.
        VpnStatus.updateStateString("NOPROCESS", "已断开", 0, ConnectionStatus.LEVEL_NOTCONNECTED)
        reported.clear()
        activity.onBackPressed()
        idleUntil { nav.currentDestination!!.id == R.id.mainFragement }
        idleFor(2000)
        VpnStatus.removeStateListener(listener)
        // Coming back to Home must not make anything report a state, such as a restart of the
        // engine.
        assertEquals(emptyList<ConnectionStatus>(), reported)
        assertEquals("点击开始连接", text(R.id.status_connect))
        // The button still connects after the round trip.
        activity.findViewById<View>(R.id.status_connect).performClick()
        idleUntil { text(R.id.status_connect) == "点击断开" }
    }

    @Test
    fun expiredAccountShowsErrorWithBuyButtonOpeningTheRenewPage() {
        openHome("expired", "expired123")
        activity.findViewById<View>(R.id.status_connect).performClick()
        // The dialog appears only once the connect request has answered, hence the poll.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("账号已到期,请续费", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("点击开始连接", text(R.id.status_connect))
        // The positive button leads to the web screen titled for renewal.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val nav = Navigation.findNavController(activity, R.id.host_fragment)
        assertEquals(R.id.webFragment, nav.currentDestination!!.id)
        assertEquals("续费", text(R.id.tv_title))
    }

    @Test
    fun connectionNotMadeWithin30SecondsStopsWithTimeout() {
        openHome()
        // A node id the server has no entry for, so the connection can never complete.
        val unknownNode = com.zalsaro.zalsaro.data.model.bean.ServerNode(0, 1, 999, 0, "", 1194, 0, "gone.example.com", 1, "", "gone", 0, "", "")
        // Sets the shared node the same way the picker does; Home then shows its name.
        App.sharedViewModel.selectedNodeLiveData.value = unknownNode
        idleFor(10)
        assertEquals("gone", text(R.id.server_titile))
        activity.findViewById<View>(R.id.status_connect).performClick()
        // The button falls back to its idle prompt, but the timeout status shows only after a
        // further 30 s of idle time.
        idleUntil { text(R.id.status_connect) == "点击开始连接" }
        idleFor(30_000)
        assertEquals("连接超时", text(R.id.tv_vpn_raw_status))
        // Starts a connect and leaves for the history screen for 30 s; after going back, the
        // button must be idle again even though the timeout ran while Home was hidden.
        activity.findViewById<View>(R.id.status_connect).performClick()
        activity.findViewById<View>(R.id.state_history).performClick()
        idleFor(30_000)
        activity.onBackPressed()
        idleUntil { text(R.id.status_connect) == "点击开始连接" }
    }

    @Test
    fun thirdReconnectReportDisconnects() {
        openHome()
        activity.findViewById<View>(R.id.status_connect).performClick()
        idleUntil { text(R.id.status_connect) == "点击断开" }
        // Reports one and two keep the connecting state; the third, below, ends the attempt with
        // the failure status.
        repeat(2) { VpnStatus.updateStateString("RECONNECTING", "重新连接", 0, ConnectionStatus.LEVEL_RECONNECTING) }
        assertEquals("连接中...", text(R.id.status_connect))
        VpnStatus.updateStateString("RECONNECTING", "重新连接", 0, ConnectionStatus.LEVEL_RECONNECTING)
        assertEquals("点击开始连接", text(R.id.status_connect))
        assertEquals("连接失败，请检查网络或选择其他服务器", text(R.id.tv_vpn_raw_status))
    }
}

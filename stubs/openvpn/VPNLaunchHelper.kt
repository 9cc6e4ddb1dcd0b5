// Stand-in for ics-openvpn's engine (de.blinkt.openvpn), which the Maven registry does not serve; written for this app.
// Plain stand-in: no tunnel is opened. It checks the profile and reports the states a real connection would go through.
package de.blinkt.openvpn.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import de.blinkt.openvpn.VpnProfile

/**
 * The library's OpenVPNManagement also declares reconnect, pause, resume and networkChange; this
 * one has only stopVPN.
 */
interface OpenVPNManagement {
    fun stopVPN(replaceConnection: Boolean): Boolean
}

object VPNLaunchHelper {
    private const val STEP_MS = 100L
    private var running: Engine? = null

    /** Starts the stand-in engine for [startprofile]; a previous engine is stopped without a report. */
    @JvmStatic
    @Synchronized
    fun startOpenVpn(startprofile: VpnProfile, @Suppress("UNUSED_PARAMETER") context: Context): OpenVPNManagement {
        running?.let { it.replaced = true; it.cancel() }
        return Engine(startprofile).also { running = it }
    }

    @Synchronized
    private fun finished(engine: Engine) {
        if (running === engine) running = null
    }

    /** Reports START, WAIT and then the outcome for the profile as it was at start, on the main looper. */
    private class Engine(profile: VpnProfile) : OpenVPNManagement {
        private val handler = Handler(Looper.getMainLooper())
        @Volatile var replaced = false

        init {
            val serverOk = profile.mServerName.isNotBlank() && profile.mServerPort.trim().toIntOrNull() in 1..65535
            // With a valid server, a missing username or password ends in AUTH_FAILED here, while
            // the real engine can also connect with certificates alone.
            val credentialsOk = !profile.mUsername.isNullOrBlank() && !profile.mPassword.isNullOrBlank()
            post(0, "START", "开始连接", ConnectionStatus.LEVEL_START)
            post(1, "WAIT", "等待服务器回复", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET)
            when {
                !serverOk -> post(2, "NOPROCESS", "服务器地址无效", ConnectionStatus.LEVEL_NOTCONNECTED)
                !credentialsOk -> post(2, "AUTH_FAILED", "认证失败", ConnectionStatus.LEVEL_AUTH_FAILED)
                else -> post(2, "CONNECTED", "已连接", ConnectionStatus.LEVEL_CONNECTED)
            }
        }

        private fun post(step: Int, state: String, message: String, level: ConnectionStatus) {
            handler.postDelayed({ VpnStatus.updateStateString(state, message, 0, level) }, step * STEP_MS)
        }

        fun cancel() = handler.removeCallbacksAndMessages(null)

        /** A replaced engine stops without a report: the engine now running owns the state. */
        override fun stopVPN(replaceConnection: Boolean): Boolean {
            cancel()
            finished(this)
            if (replaced) return true
            val report = Runnable { VpnStatus.updateStateString("NOPROCESS", "已断开", 0, ConnectionStatus.LEVEL_NOTCONNECTED) }
            if (Looper.myLooper() == Looper.getMainLooper()) report.run() else handler.post(report)
            return true
        }
    }
}

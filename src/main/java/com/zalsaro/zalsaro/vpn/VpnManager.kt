/*
 * Wraps the OpenVPN library for the app. connect parses a config text into a profile, fills in its
 * name, credentials and local port, and launches the engine, while disconnect stops the engine.
 * setup must run before connect because connect uses the context stored there. The engine handle
 * lives in the companion, so one VpnManager can stop an engine that another started. Each instance
 * forwards VpnStatus updates to its own listener until release.
 */
package com.zalsaro.zalsaro.vpn

import android.content.Context
import android.content.Intent
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNManagement
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import java.io.StringReader

/** Starts and stops the OpenVPN engine and reports its states to one listener. */
class VpnManager : VpnStatus.StateListener {
    interface VpnStateListener {
        fun onStateChange(state: ConnectionStatus?, message: String?)
    }

    companion object {
        /** The running engine: one per device, whichever screen started it. */
        private var management: OpenVPNManagement? = null
    }

    private var context: Context? = null
    private var listener: VpnStateListener? = null

    /** Registers for the engine's states; the current one is reported at once. */
    fun setup(context: Context?, listener: VpnStateListener) {
        // Only the application context is kept, so holding it does not keep a screen alive.
        this.context = context?.applicationContext
        this.listener = listener
        VpnStatus.addStateListener(this)
    }

    /** Starts the engine with [config] (an OpenVPN config text) and the user's credentials. */
    fun connect(config: String, name: String, date: String?, username: String, password: String, port: String) {
        val parser = ConfigParser()
        parser.parseConfig(StringReader(config))
        val profile = parser.convertProfile()
        // For example, name "HK-03" with a null date gives "HK-03"; a non-null date is appended
        // after one space.
        profile.mName = if (date == null) name else "$name $date"
        profile.mUsername = username
        profile.mPassword = password
        profile.mLocalPort = port
        // context!! throws if setup was never called or was given null.
        management = VPNLaunchHelper.startOpenVpn(profile, context!!)
    }

    fun disconnect() {
        management?.stopVPN(false)
        // Clearing the handle makes a second disconnect do nothing.
        management = null
    }

    /** Stops reporting to the listener (its view is gone); the engine keeps running. */
    fun release() {
        VpnStatus.removeStateListener(this)
        listener = null
    }

    override fun updateState(state: String, logmessage: String, localizedResId: Int, level: ConnectionStatus, intent: Intent?) {
        // Only the level and the log message are passed on; the state string, resource id and
        // intent are dropped.
        listener?.onStateChange(level, logmessage)
    }
}

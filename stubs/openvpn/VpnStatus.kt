// Stand-in for ics-openvpn's engine (de.blinkt.openvpn), which the Maven registry does not serve; written for this app.
// Plain stand-in: it only records and reports connection states, there is no VPN service behind it.
package de.blinkt.openvpn.core

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

enum class ConnectionStatus {
    LEVEL_CONNECTED, LEVEL_VPNPAUSED, LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK, LEVEL_NOTCONNECTED, LEVEL_START, LEVEL_AUTH_FAILED, LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_RECONNECTING,
}

/** Last connection state plus the listeners told of each change, on the thread that reports it. */
object VpnStatus {
    interface StateListener {
        fun updateState(state: String, logmessage: String, localizedResId: Int, level: ConnectionStatus, intent: Intent?)
    }

    private class State(val state: String, val message: String, val resId: Int, val level: ConnectionStatus)

    private val listeners = CopyOnWriteArrayList<StateListener>()

    @Volatile
    private var last = State("NOPROCESS", "No process running", 0, ConnectionStatus.LEVEL_NOTCONNECTED)

    /** Adds [sl] and reports the last state to it at once. */
    @JvmStatic
    fun addStateListener(sl: StateListener) {
        if (listeners.addIfAbsent(sl)) last.let { sl.updateState(it.state, it.message, it.resId, it.level, null) }
    }

    @JvmStatic
    fun removeStateListener(sl: StateListener) {
        listeners.remove(sl)
    }

    @JvmStatic
    fun updateStateString(state: String, msg: String, resid: Int, level: ConnectionStatus) {
        last = State(state, msg, resid, level)
        for (listener in listeners) listener.updateState(state, msg, resid, level, null)
    }
}

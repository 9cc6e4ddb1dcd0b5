// Stand-in for ics-openvpn's engine (de.blinkt.openvpn), which the Maven registry does not serve; written for this app.
// Plain stand-in: a profile holds only what the app sets and the stand-in engine checks.
package de.blinkt.openvpn

class VpnProfile(name: String) {
    @JvmField var mName: String = name
    @JvmField var mUsername: String? = null
    @JvmField var mPassword: String? = null
    @JvmField var mLocalPort: String? = null
    @JvmField var mServerName: String = ""
    @JvmField var mServerPort: String = "1194"
}

/*
 * Keeps login state, search history and connection settings in one private SharedPreferences file,
 * reading it again on every call rather than caching values. Writes go through apply(), so they
 * update memory at once and reach disk in the background. isLoggedIn needs both the logged_in flag
 * and stored login info, so a login has to set both through setLoggedIn and setLoginInfo.
 */
package com.zalsaro.zalsaro.app.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import me.hgj.jetpackmvvm.base.appContext

/** The app's settings and login, kept in one preferences file across restarts. */
object LoginHelper {
    private const val MAX_HISTORY = 10
    private val gson = Gson()

    val prefs: SharedPreferences
        get() = appContext.getSharedPreferences("zalsaro_settings", Context.MODE_PRIVATE)

    private fun flag(key: String, default: Boolean = false) = prefs.getBoolean(key, default)
    private fun setFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getLoginInfo(): LoginInfo? = prefs.getString("login_info", null)?.let { gson.fromJson(it, LoginInfo::class.java) }
    /**
     * Passing null stores a null string, which SharedPreferences treats as removing the key, so
     * getLoginInfo then returns null.
     */
    fun setLoginInfo(info: LoginInfo?) = prefs.edit().putString("login_info", info?.let { gson.toJson(it) }).apply()

    fun isLoggedIn() = flag("logged_in") && getLoginInfo() != null
    fun setLoggedIn(loggedIn: Boolean) = setFlag("logged_in", loggedIn)

    /** Searched keys, newest first, without repeats. */
    fun getSearchHistory(): ArrayList<String> =
        prefs.getString("search_history", null)?.let { gson.fromJson(it, object : TypeToken<ArrayList<String>>() {}.type) } ?: arrayListOf()

    fun addSearchHistory(key: String) {
        // History [b, a, c] with key a gives [a, b, c]. An eleventh distinct key drops the oldest
        // entry, keeping MAX_HISTORY = 10.
        val history = getSearchHistory().apply { remove(key); add(0, key) }.take(MAX_HISTORY)
        prefs.edit().putString("search_history", gson.toJson(history)).apply()
    }

    fun isAutoSwitch() = flag("auto_switch")
    fun setAutoSwitch(value: Boolean) = setFlag("auto_switch", value)
    fun isYcSwitch() = flag("yc_switch")
    fun setYcSwitch(value: Boolean) = setFlag("yc_switch", value)
    /**
     * Defaults to 30 when never set.
     */
    fun getEditTime() = prefs.getInt("edit_time", 30)
    fun setEditTime(value: Int) = prefs.edit().putInt("edit_time", value).apply()

    fun isDropSt() = flag("drop_st")
    fun setDropSt(value: Boolean) = setFlag("drop_st", value)
    fun isDropNet() = flag("drop_net")
    fun setDropNet(value: Boolean) = setFlag("drop_net", value)
    fun isDropLoca() = flag("drop_loca")
    fun setDropLoca(value: Boolean) = setFlag("drop_loca", value)
    /**
     * Defaults to 3 when never set.
     */
    fun getReconnectCount() = prefs.getInt("reconnect_count", 3)
    fun setReconnectCount(value: Int) = prefs.edit().putInt("reconnect_count", value).apply()

    /** The engine reconnects by itself; the app then makes no attempts of its own. */
    fun isAutoConnect() = flag("auto_connect")
    /** Connections carry the current time. */
    fun isTimestampEnabled() = flag("timestamp")
    fun isRetryBlocked() = flag("retry_blocked")
    /** The local port handed to the VPN engine. */
    fun getPort() = prefs.getInt("port", 1080)

    fun isUserStopped() = flag("user_stopped")
    fun setUserStopped(value: Boolean) = setFlag("user_stopped", value)

    /** Whether a dropped connection may be made again: the user did not stop it and a drop mode is on. */
    fun tryStartAutoConnect() = !isUserStopped() && (isDropSt() || isDropNet() || isDropLoca())

    fun hasPendingPermission() = flag("pending_permission")
    fun setPendingPermission(value: Boolean) = setFlag("pending_permission", value)
    /**
     * VpnPermissionHelper sets the flag before the consent dialog and clears it here once the
     * permission is found granted.
     */
    fun clearPending() = setPendingPermission(false)
}

/*
 * Small helpers over LoginHelper's preferences: the list animation setting, cached ping results
 * stored as JSON, and a device id that is generated once and then kept. AppInstallUtil asks the
 * package manager whether certain packages are installed.
 */
package com.zalsaro.zalsaro.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.gson.Gson
import java.util.UUID

object AppSettings {
    /** The list animation (0 none), as kept in the settings. */
    fun getAdapterMode() = LoginHelper.prefs.getInt("adapter_mode", 0)
}

/** A node's measured delay and the text shown for it; a negative latency means unreachable. */
data class PingResult(val latency: Long, val text: String)

object MmkvManager {
    fun getPingResult(title: String): PingResult? =
        LoginHelper.prefs.getString("ping_$title", null)?.let { Gson().fromJson(it, PingResult::class.java) }
}

/** A device id that stays the same across restarts: from ANDROID_ID, or random when there is none. */
class DeviceUuidFactory private constructor(context: Context) {
    val deviceUuid: UUID

    init {
        val prefs = LoginHelper.prefs
        val stored = prefs.getString("device_id", null)
        // Once written, the stored id is reused on every later start, even if ANDROID_ID changes.
        deviceUuid = if (stored != null) UUID.fromString(stored) else {
            @SuppressLint("HardwareIds")
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to the
            // same id.
            val uuid = if (androidId.isNullOrEmpty()) UUID.randomUUID() else UUID.nameUUIDFromBytes(androidId.toByteArray())
            prefs.edit().putString("device_id", uuid.toString()).apply()
            uuid
        }
    }

    companion object {
        @Volatile private var instance: DeviceUuidFactory? = null

        fun getInstance(context: Context?): DeviceUuidFactory =
            instance ?: synchronized(this) { instance ?: DeviceUuidFactory(context!!).also { instance = it } }
    }
}

object AppInstallUtil {
    private val QQ_PACKAGES = listOf("com.tencent.mobileqq", "com.tencent.tim")

    fun isQQInstalled(context: Context?): Boolean {
        val pm = context?.packageManager ?: return false
        return QQ_PACKAGES.any {
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, which counts
                // as not installed; the first listed package that is found makes the result true.
                pm.getPackageInfo(it, 0); true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}

// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which the Maven registry does not serve; written for this app.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Cookie

/**
 * Unlike the library's CookiePersistor, this one has no clear().
 */
interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
}

/** Stores each cookie as JSON in the SharedPreferences file "CookiePersistence". */
class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { (it as? String)?.let(::decode) }

    override fun saveAll(cookies: Collection<Cookie>) =
        prefs.edit().apply { cookies.forEach { putString(key(it), encode(it)) } }.apply()

    override fun removeAll(cookies: Collection<Cookie>) =
        prefs.edit().apply { cookies.forEach { remove(key(it)) } }.apply()

    private fun key(c: Cookie) = (if (c.secure) "https" else "http") + "://" + c.domain + c.path + "|" + c.name

    /**
     * Stores JSON, unlike the library, which writes each cookie Java-serialized as hex; entries in
     * that form fail decode and loadAll skips them.
     */
    private fun encode(c: Cookie): String = Gson().toJson(mapOf(
        "name" to c.name, "value" to c.value, "expiresAt" to c.expiresAt, "domain" to c.domain, "path" to c.path,
        "secure" to c.secure, "httpOnly" to c.httpOnly, "hostOnly" to c.hostOnly, "persistent" to c.persistent,
    ))

    /** Rebuilds a cookie from [encode]'s text; null for an entry that cannot be read. */
    private fun decode(text: String): Cookie? = try {
        val o = JsonParser.parseString(text).asJsonObject
        val domain = o["domain"].asString
        Cookie.Builder().name(o["name"].asString).value(o["value"].asString).path(o["path"].asString).apply {
            if (o["persistent"].asBoolean) expiresAt(o["expiresAt"].asLong)
            if (o["hostOnly"].asBoolean) hostOnlyDomain(domain) else domain(domain)
            if (o["secure"].asBoolean) secure()
            if (o["httpOnly"].asBoolean) httpOnly()
        }.build()
    } catch (e: RuntimeException) {
        null
    }
}

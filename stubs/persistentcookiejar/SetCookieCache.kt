// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which the Maven registry does not serve; written for this app.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * The library's CookieCache also declares clear(); this one does not.
 */
interface CookieCache : MutableIterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
}

/** Keeps one cookie per (name, domain, path, secure, hostOnly); a newer one replaces the old. */
class SetCookieCache : CookieCache {
    private data class Identity(val name: String, val domain: String, val path: String, val secure: Boolean, val hostOnly: Boolean)

    private val cookies = LinkedHashMap<Identity, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) {
            val key = Identity(cookie.name, cookie.domain, cookie.path, cookie.secure, cookie.hostOnly)
            this.cookies.remove(key)
            this.cookies[key] = cookie
        }
    }

    override fun iterator(): MutableIterator<Cookie> = cookies.values.iterator()
}

// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which the Maven registry does not serve; written for this app.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Cookies live in [cache]; those with an expiry are also written to [persistor]. */
class PersistentCookieJar(private val cache: CookieCache, private val persistor: CookiePersistor) : CookieJar {
    /**
     * Unlike the library's jar, this one implements only CookieJar and has no clear or
     * clearSession.
     */
    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies.filter { it.persistent })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cache.filter { it.expiresAt < now }
        if (expired.isNotEmpty()) {
            cache.removeAll { it.expiresAt < now }
            persistor.removeAll(expired)
        }
        return cache.filter { it.matches(url) }
    }
}

// Stand-in for JetpackMvvm's interceptors (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import me.hgj.jetpackmvvm.base.appContext
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/** Offline, answers from the cache (up to [day] days old); online, asks the server. */
class CacheInterceptor(private val day: Int = 7) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val connectivity = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo?.isConnected == true
        var request = chain.request()
        if (!online) request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        val response = chain.proceed(request)
        val header = if (online) "public, max-age=0" else "public, only-if-cached, max-stale=${day * 24 * 3600}"
        return response.newBuilder().removeHeader("Pragma").header("Cache-Control", header).build()
    }
}

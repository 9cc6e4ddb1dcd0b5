/*
 * Rewrites request URLs at the OkHttp layer, so a configured base URL replaces the one the client
 * was built with.
 */
package com.zalsaro.zalsaro.app.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/** Sends requests for [codeBaseUrl] to [configuredBaseUrl] when one is configured. */
class BaseUrlInterceptor(private val codeBaseUrl: String, private val configuredBaseUrl: String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        // With no configuration (null or empty), or a URL outside the code base, the request
        // passes through unchanged.
        if (configuredBaseUrl.isNullOrEmpty() || !url.startsWith(codeBaseUrl)) return chain.proceed(request)
        // With code base X/api/ and configured Y/v2/, the URL X/api/v1/ip becomes Y/v2/v1/ip;
        // trimming trailing slashes and then adding one leaves exactly one slash at the join.
        val target = (configuredBaseUrl.trimEnd('/') + "/" + url.removePrefix(codeBaseUrl)).toHttpUrl()
        return chain.proceed(request.newBuilder().url(target).build())
    }
}

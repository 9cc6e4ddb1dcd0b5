/*
 * Stamps each outgoing request with headers before passing it down the chain: the saved login's
 * token headers only when a login exists, the device header always.
 */
package com.zalsaro.zalsaro.app.network

import com.zalsaro.zalsaro.app.util.LoginHelper
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        LoginHelper.getLoginInfo()?.let {
            // header() replaces any existing value of the same name, so these override headers the
            // caller set.
            builder.header("token", it.access_token)
            builder.header("username", it.username)
            builder.header("type", "access_token")
            builder.header("uuid", "access_token")
        }
        builder.header("device", "Android")
        return chain.proceed(builder.build())
    }

}

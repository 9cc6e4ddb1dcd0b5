/*
 * Watches for HTTP 403 and, when a login is saved, synchronously fetches a new token with the
 * stored credentials, saves it and replays the request once with the new headers. With no saved
 * login or no data from the refresh, the original 403 is returned.
 */
package com.zalsaro.zalsaro.app.network

import com.zalsaro.zalsaro.app.util.LoginHelper
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenRefreshInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Refresh-endpoint responses pass straight through, so a 403 there cannot start another
        // refresh.
        if (request.url.encodedPath.contains("v1/refresh")) return response
        return if (isForbidden(response)) {
            retryWithRefreshedToken(request, response, chain)
        } else response
    }

    private fun isForbidden(response: Response) = response.code == 403

    private fun retryWithRefreshedToken(
        request: Request,
        response: Response,
        chain: Interceptor.Chain
    ): Response {
        val info = LoginHelper.getLoginInfo() ?: return response
        val refreshCall = apiService.refreshToken(
            info.username, info.password,
            "ksjfjsaklfjdslkjfsdlkjflksajfkldsjlksd"
        )
        val refreshResponse = refreshCall.execute()
        // A 401 on refresh marks the user logged out, but the body check below still runs.
        if (refreshResponse.code() == 401) LoginHelper.setLoggedIn(false)
        val refreshBody = refreshResponse.body()
        val tokenData = refreshBody?.data
        val updateRequest = if (refreshBody != null && tokenData != null) {
            LoginHelper.setLoginInfo(tokenData)
            chain.request().newBuilder().apply {
                header("token", tokenData.access_token)
                header("username", tokenData.username)
                header("type", "access_token")
                header("uuid", "klsjdlkjslkjaskljdlkasjdkasjlkdsa")
            }.build()
        } else {
            return response
        }
        // The 403 response is closed before the retry, since a chain must not leave an earlier
        // response open.
        response.close()
        return chain.proceed(updateRequest)
    }

}

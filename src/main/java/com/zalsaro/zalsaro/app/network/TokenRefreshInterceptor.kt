package com.zalsaro.zalsaro.app.network

import com.zalsaro.zalsaro.app.util.LoginHelper
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenRefreshInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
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
        val lockCall = apiService.refreshToken(
            info.username, info.password,
            "ksjfjsaklfjdslkjfsdlkjflksajfkldsjlksd"
        )
        val lockResponse = lockCall.execute();
        if (lockResponse.code() == 401) LoginHelper.setLoggedIn(false)
        val lock = lockResponse.body();
        val tokenData = lock?.data
        val updateRequest = if (lock != null && tokenData != null) {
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
        response.close()
        return chain.proceed(updateRequest)
    }

}

// Stand-in for JetpackMvvm's network layer (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.network

import com.google.gson.JsonParseException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

/** Builds a Retrofit service on an OkHttp client that each subclass configures. */
abstract class BaseNetworkApi {
    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val client = setHttpClientBuilder(OkHttpClient.Builder()).build()
        return setRetrofitBuilder(Retrofit.Builder().baseUrl(baseUrl).client(client)).build().create(serviceClass)
    }

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder
}

/** The server's envelope: a code, a message and the data. */
abstract class BaseResponse<T> {
    abstract fun isSucces(): Boolean
    abstract fun getResponseCode(): Int
    abstract fun getResponseData(): T
    abstract fun getResponseMsg(): String
}

/** A failed request: the server's code and message, or the cause's. */
class AppException(val errCode: Int, error: String?) : Exception(error) {
    val errorMsg: String = error ?: "请求失败，请稍后再试"
}

object ExceptionHandle {
    fun handleException(e: Throwable?): AppException = when (e) {
        is AppException -> e
        is HttpException -> AppException(e.code(), "网络错误(${e.code()})")
        is JsonParseException -> AppException(1001, "解析错误")
        is IOException -> AppException(1002, "网络连接错误，请稍后重试")
        else -> AppException(1000, "未知错误")
    }
}

/*
 * Builds the app-wide Retrofit client: a lazily created NetworkApi singleton configures the OkHttp
 * builder with a disk cache, persistent cookies and interceptors, and the top-level apiService is
 * obtained from it once. Interceptors run in the order they are added, so the auth headers are
 * already on a request when the token-refresh step sees its 403.
 */
package com.zalsaro.zalsaro.app.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder
import me.hgj.jetpackmvvm.base.appContext
import me.hgj.jetpackmvvm.network.BaseNetworkApi
import me.hgj.jetpackmvvm.network.interceptor.CacheInterceptor
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Created on first access under a lock, so concurrent first callers share one ApiService.
 */
val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    /** 获取网络请求接口类  */
    NetworkApi.getInstance().getApi(ApiService::class.java, "https://v2.api.example/")
}

class NetworkApi : BaseNetworkApi() {
    companion object {
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        { NetworkApi() }
        fun getInstance(): NetworkApi {
            return instance.value
        }
    }

    /**
     * SetCookieCache holds cookies in memory and SharedPrefsCookiePersistor stores them in
     * SharedPreferences, so they survive app restarts.
     */
    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(appContext)
        )
    }

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Cache
        val cacheSize: Long = 1024 * 1024 * 10 // 10 mb
        val cacheDir = File(appContext.cacheDir, "cxk_cache")
        builder.cache(Cache(cacheDir, cacheSize))
        // Cookie 持久化
        builder.cookieJar(cookieJar)
        // 鉴权拦截器（添加token头）
        builder.addInterceptor(AuthInterceptor())
        // Token刷新拦截器（403时重新登录）
        builder.addInterceptor(TokenRefreshInterceptor())
        // BaseUrl拦截器
        builder.addInterceptor(
            BaseUrlInterceptor(
                "https://v2.api.example/",
                ApiService.baseUrlConfig()
            )
        )
        builder.addInterceptor(CacheInterceptor())
        //设置日志拦截器
        builder.addInterceptor(LogInterceptor())
        // Connecting may take up to 10 s, while each read or write must finish within 5 s.
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.writeTimeout(5, TimeUnit.SECONDS)
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        //这里使用了 GsonConverterFactory 将后台返回的结果自动解析为ApiResponse
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }
}

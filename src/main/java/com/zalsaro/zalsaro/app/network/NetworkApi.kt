package com.zalsaro.zalsaro.app.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder
import me.hgj.jetpackmvvm.base.KtxKt
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class NetworkApi : me.hgj.jetpackmvvm.network.a() {
    companion object {
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        { NetworkApi() }
        fun getInstance(): NetworkApi {
            return instance.value
        }
    }

    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(KtxKt.a())
        )
    }

    override fun c(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Cache
        val cacheSize: Long = 1024 * 1024 * 10 // 10 mb
        val cacheDir = File(KtxKt.a().cacheDir, "cxk_cache")
        builder.cache(Cache(cacheDir, cacheSize))
        // Cookie 持久化
        builder.cookieJar(cookieJar)
        // 鉴权拦截器（添加token头）
        builder.a(AuthInterceptor())
        // Token刷新拦截器（403时重新登录）
        builder.a(TokenRefreshInterceptor())
        // BaseUrl拦截器
        builder.a(
            BaseUrlInterceptor(
                "https://v2.api.example/",
                ApiService.baseUrlConfig()
            )
        )
        builder.a(me.hgj.jetpackmvvm.network.e.a())
        //设置日志拦截器
        builder.a(LogInterceptor())
        builder.d(10, TimeUnit.SECONDS)
        builder.J(5, TimeUnit.SECONDS)
        builder.K(5, TimeUnit.SECONDS)
        return builder
    }

    override fun d(builder: Retrofit.Builder): Retrofit.Builder {
        //这里使用了 GsonConverterFactory 将后台返回的结果自动解析为ApiResponse
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }
}

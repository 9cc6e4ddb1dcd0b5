package com.zalsaro.zalsaro.app.network

val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    /** 获取网络请求接口类  */
    NetworkApi.getInstance().getApi(ApiService::class.java, "https://v2.api.example/")
}

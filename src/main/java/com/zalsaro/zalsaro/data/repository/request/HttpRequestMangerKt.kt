@file:JvmName("HttpRequestMangerKt")

package com.zalsaro.zalsaro.data.repository.request

/**
 * Shared instance; synchronized lazy builds it once across threads.
 */
val HttpRequestCoroutine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    HttpRequestManger()
}

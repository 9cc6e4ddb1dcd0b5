package com.zalsaro.zalsaro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.app.network.ApiService
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.util.LoginHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The API server stand-in on this machine; the app is pointed at it before its first request. */
object TestServer {
    val server: ApiServer by lazy {
        ApiServer(File("stubs/apiserver/data.json")).start().also { System.setProperty(ApiService.BASE_URL_SETTING, it.url) }
    }
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until [condition] holds; requests answer on other threads. */
fun idleUntil(timeoutMillis: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Logs in through the server, as the login screen stores it. */
fun loginAs(username: String = "demo", password: String = "demo123") {
    TestServer.server
    val info = runBlocking { apiService.login(username, password, "test-device") }.data
    LoginHelper.setLoginInfo(info)
    LoginHelper.setLoggedIn(true)
    App.appViewModel.loginInfo.value = info
}

/** The texts of the views a person sees, in screen order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

fun Activity.screenText() = visibleTexts(window.decorView)

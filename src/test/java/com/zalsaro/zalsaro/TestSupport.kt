/*
 * Drives the app's Robolectric tests against a local API server: it starts that server once, boots
 * activities and keeps them for teardown, advances the main looper until a condition holds, logs
 * in without the login screen, and reads visible texts and toasts. Gestures are imitated by
 * calling the lists' own callbacks, not by feeding touch events. Activities built by start stay in
 * a file-level list until closeActivities destroys them, so a test calls it when it ends.
 */
package com.zalsaro.zalsaro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import apiserver.ApiServer
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.app.network.ApiService
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.util.LoginHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The API server stand-in on this machine; the app is pointed at it before its first request. */
object TestServer {
    /**
     * Lazy, so the server starts and the base URL property is set once per JVM, on first use;
     * ApiServer's default port of 0 lets the system pick a free one.
     */
    val server: ApiServer by lazy {
        ApiServer(File("stubs/apiserver/data.json")).start().also { System.setProperty(ApiService.BASE_URL_SETTING, it.url) }
    }
}

private val started = mutableListOf<ActivityController<*>>()

fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().also { started.add(it) }.get()

/** Destroys the screens a test started, so none of them hears the next test's VPN states. */
fun closeActivities() {
    started.forEach { it.pause().stop().destroy() }
    started.clear()
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper, its clock in 20 ms steps, until [condition] holds; requests answer on other threads. */
fun idleUntil(timeoutMillis: Long = 8000, condition: () -> Boolean) {
    // Wall-clock time bounds the wait because the looper clock moves only when idled. Each round
    // advances that clock 20 ms, checks, then sleeps 20 ms of real time so answers from other
    // threads can arrive. With the default 8000 ms, at most about 200 rounds run before check
    // throws IllegalStateException.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idleFor(20)
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Logs in through the server, as the login screen stores it. */
fun loginAs(username: String = "demo", password: String = "demo123") {
    // Read first so the server is up and the base URL is set before apiService makes the login
    // call.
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

/** The text of the latest toast (utilcode's toasts carry it in their own view). */
fun latestToast(): String? {
    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.let { texts(it).firstOrNull() } ?: ShadowToast.getTextOfLatestToast()
}

/** A pull on the list, as the gesture would start it. */
fun SwipeRefreshLayout.pull() {
    // mListener is private, so reflection reads it and calls onRefresh directly, as a finished
    // pull would.
    val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (field.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Drags the list to its end, where it asks for more. */
fun SwipeRecyclerView.dragToEnd() {
    scrollToPosition(adapter!!.itemCount - 1)
    idleFor(20)
    onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
    onScrolled(0, 1)
    onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
}

/** Taps row [position] of the list. */
fun RecyclerView.tapRow(position: Int) {
    idleFor(20)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

package com.zalsaro.zalsaro

import com.zalsaro.zalsaro.ui.activity.MainActivity
import com.zalsaro.zalsaro.ui.activity.MainMaActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric (README: the start command): starts the API server stand-in,
 * MainActivity (or MainMaActivity with -Dapp.activity=MainMaActivity), and prints what the screen
 * shows at once and after Home's 2 s delay. Not a test: surefire's patterns leave it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Reading TestServer.server here starts the server and sets ApiService.BASE_URL_SETTING
        // before the activity exists, so its first request already goes to this machine.
        println("API server stand-in at ${TestServer.server.url}")
        val activityClass = if (System.getProperty("app.activity") == "MainMaActivity") MainMaActivity::class.java else MainActivity::class.java
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        idleFor(500)
        println("== ${activityClass.simpleName}: " + activity.screenText().joinToString(" | "))
        idleFor(2500)
        println("== after 2 s: " + activity.screenText().joinToString(" | "))
    }
}

/*
 * Robolectric tests for the crash screen and for back handling on the main screen. The first test
 * starts ErrorActivity the way the crash library would, with a stack trace and the library config
 * in the intent extras. It then checks that the send-error dialog shows the trace, copies it to
 * the clipboard and shows a toast when the target app is missing. The second test goes one screen
 * deep and checks that back first returns to the main destination, then needs two presses there to
 * finish.
 */
package com.zalsaro.zalsaro

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.ui.activity.ErrorActivity
import com.zalsaro.zalsaro.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CrashAndBackTest {
    @After
    fun close() = closeActivities()

    @Test
    fun crashScreenCopiesTheLogAndTellsWhenQqIsMissing() {
        // Confirms the crash library is configured to open ErrorActivity, so starting it by hand
        // below matches a real crash.
        assertEquals(ErrorActivity::class.java, CustomActivityOnCrash.getConfig().errorActivityClass)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ErrorActivity::class.java)
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom")
            .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig())
        val activity = Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
        // Makes Robolectric refuse to start activities it cannot resolve, so opening the other app
        // fails and produces the toast checked at the end.
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<TextView>(R.id.errorSendError).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("java.lang.IllegalStateException: boom", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets queued main-looper work run before the clipboard is read.
        idleFor(10)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("java.lang.IllegalStateException: boom", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("请先安装QQ", latestToast())
    }

    @Test
    fun backLeavesInnerScreensThenNeedsTwoPressesWithinTwoSeconds() {
        loginAs()
        val activity = start(MainActivity::class.java)
        val nav = Navigation.findNavController(activity, R.id.host_fragment)
        nav.navigate(R.id.action_mainFragement_to_autoFragment)
        idleFor(10)
        // The first press only pops the inner screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.mainFragement, nav.currentDestination!!.id)

        // On the main destination, the first press shows the press-again toast and leaves the
        // activity running.
        activity.onBackPressedDispatcher.onBackPressed()
        idleFor(10)
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(activity.isFinishing)
        // The second press comes with no idle time in between, well inside two seconds, so the
        // activity finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Robolectric tests for node search. Before each test, the user logs in and taps Home's search
 * field to open the search screen. A search lists matching nodes, and picking one sets it on Home.
 * The key is kept in the search history, and tapping that entry runs the search again. An empty
 * key shows the error page with a retry prompt.
 */
package com.zalsaro.zalsaro

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var activity: MainActivity
    private val nav get() = Navigation.findNavController(activity, R.id.host_fragment)

    @Before
    fun openSearch() {
        loginAs()
        activity = start(MainActivity::class.java)
        idleUntil { activity.screenText().contains("点击开始连接") }
        // The search field on Home is only a button that opens the search screen, which has an
        // input with the same id.
        activity.findViewById<View>(R.id.search_et_input).performClick()
        idleUntil { nav.currentDestination!!.id == R.id.searchFragment }
    }

    @After
    fun close() = closeActivities()

    /**
     * Sets the key and fires the keyboard's search action, as pressing search on the keyboard
     * would.
     */
    private fun search(key: String) {
        activity.findViewById<EditText>(R.id.search_et_input).apply {
            setText(key)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    @Test
    fun searchShowsResultsPicksForHomeAndKeepsTheKey() {
        search("tokyo")
        idleUntil { activity.screenText().contains("日本 JP-01 Tokyo") }
        activity.findViewById<SwipeRecyclerView>(R.id.search_Result).tapRow(0)
        idleUntil { nav.currentDestination!!.id == R.id.mainFragement }
        idleFor(600)
        assertEquals("日本 JP-01 Tokyo", activity.findViewById<TextView>(R.id.server_titile).text.toString())

        // Opening search again shows the earlier key in the history list.
        activity.findViewById<View>(R.id.search_et_input).performClick()
        idleUntil { nav.currentDestination!!.id == R.id.searchFragment }
        idleUntil { activity.screenText().contains("tokyo") }
        // Tapping the history entry puts its key back in the input and lists the same result.
        activity.findViewById<RecyclerView>(R.id.search_historyRv).tapRow(0)
        idleUntil { activity.screenText().contains("日本 JP-01 Tokyo") }
        assertEquals("tokyo", activity.findViewById<EditText>(R.id.search_et_input).text.toString())
    }

    @Test
    fun failedSearchShowsTheErrorPage() {
        search("tokyo")
        idleUntil { activity.findViewById<RecyclerView>(R.id.search_Result).adapter!!.itemCount > 0 }
        // An empty key after a successful search replaces the results with the error page.
        search("")
        idleUntil { activity.screenText().contains("请输入关键字") }
        assertTrue(activity.screenText().contains("点击重试"))
    }
}

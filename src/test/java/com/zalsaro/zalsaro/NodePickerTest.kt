/*
 * Robolectric tests for choosing a node. They cover the picker, with its group tabs, paged rows,
 * load more and refresh; an empty group list; the connection history; and that a picked node shows
 * on Home and is used by the next connect. Each test logs in and waits for Home's idle prompt
 * before acting. The page and rows helpers reach into the pager's internal RecyclerView and the
 * list adapter's data to check and tap rows.
 */
package com.zalsaro.zalsaro

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.weight.viewpager.ScaleTransitionPagerTitleView
import com.zalsaro.zalsaro.data.model.bean.ServerGroupData
import com.zalsaro.zalsaro.ui.activity.MainActivity
import com.zalsaro.zalsaro.viewmodel.request.RequestNodeViewModel
import kotlinx.coroutines.runBlocking
import me.hgj.jetpackmvvm.state.ResultState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NodePickerTest {
    private lateinit var activity: MainActivity
    private val nav get() = Navigation.findNavController(activity, R.id.host_fragment)
    /**
     * ViewPager2 holds its pages in an internal RecyclerView as its first child; the item view at
     * index must already be laid out, or the !! throws.
     */
    private fun page(index: Int) = activity.findViewById<ViewPager2>(R.id.view_pager).let { pager ->
        (0 until pager.childCount).map { pager.getChildAt(it) }.first()
            .let { (it as androidx.recyclerview.widget.RecyclerView).findViewHolderForAdapterPosition(index)!!.itemView }
    }
    private fun rows(list: SwipeRecyclerView) = (list.originAdapter as BaseQuickAdapter<*, *>).data

    @Before
    fun openHome() {
        loginAs()
        activity = start(MainActivity::class.java)
        idleUntil { activity.screenText().contains("点击开始连接") }
    }

    @After
    fun close() = closeActivities()

    private fun openPicker(): SwipeRecyclerView {
        activity.findViewById<View>(R.id.node).performClick()
        // Waits for the picker title and all three group tabs.
        idleUntil { activity.screenText().containsAll(listOf("选择节点", "香港", "日本", "美国")) }
        val list = page(0).findViewById<SwipeRecyclerView>(R.id.recyclerView)
        idleUntil { rows(list).isNotEmpty() }
        return list
    }

    @Test
    fun pickingANodeShowsItOnHomeAndTheNextConnectUsesIt() {
        val list = openPicker()
        // The third row is node HK-03.
        list.tapRow(2)
        idleUntil { nav.currentDestination!!.id == R.id.mainFragement }
        idleFor(50)
        assertEquals("香港 HK-03", activity.findViewById<TextView>(R.id.server_titile).text.toString())
        val connect = activity.findViewById<TextView>(R.id.status_connect)
        connect.performClick()
        idleUntil { connect.text == "点击断开" }
        connect.performClick()
        // After connecting, the node list's first entry has id 3, the node just picked, which
        // shows that the connect used it.
        assertEquals(3, runBlocking { apiService.getNodeList() }.data.first().id)
    }

    @Test
    fun noGroupsLeavesAnEmptyPicker() {
        activity.findViewById<View>(R.id.node).performClick()
        idleUntil { nav.currentDestination!!.id == R.id.nodeFragement }
        val picker = activity.supportFragmentManager.findFragmentById(R.id.host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        // Posts an empty success to the picker fragment's own RequestNodeViewModel, as if the
        // server had returned no groups.
        ViewModelProvider(picker)[RequestNodeViewModel::class.java].groups.value = ResultState.onAppSuccess(ServerGroupData(arrayListOf()))
        idleFor(100)
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)
    }

    @Test
    fun tabsFollowThePagerAndLoadMoreAppendsUntilRefreshStartsAgain() {
        val list = openPicker()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.itemCount)
        val titles = activity.findViewById<View>(R.id.magic_indicator).let { visibleTitles(it) }
        // The selected title is drawn at full scale and the others at 0.7.
        assertEquals(1f, titles[0].scaleX)
        assertEquals(0.7f, titles[1].scaleX)
        titles[1].performClick()
        idleFor(500)
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        idleFor(500)

        // The first load gives 20 rows; load more appends 5 to reach 25; a second load more adds
        // nothing; pulling to refresh starts again at 20.
        assertEquals(20, rows(list).size)
        list.dragToEnd()
        idleUntil { rows(list).size == 25 }
        list.dragToEnd()
        idleFor(1000)
        assertEquals(25, rows(list).size)
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        idleUntil { rows(list).size == 20 }
    }

    /**
     * Walks the view tree depth-first and collects every pager title view, in child order.
     */
    private fun visibleTitles(view: View): List<ScaleTransitionPagerTitleView> = when (view) {
        is ScaleTransitionPagerTitleView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { visibleTitles(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun historyListsConnectedNodesWithTheirTimeAndPicksOne() {
        // Connects to node 27 so that the history has an entry to list.
        runBlocking { apiService.connectVpn(27) }
        nav.navigate(R.id.action_mainFragement_to_connecthistoryFragment)
        idleUntil { activity.screenText().contains("日本 JP-02 Osaka") }
        // Each history row shows its connection time after the time label.
        assertTrue(activity.screenText().any { it.startsWith("时间:") })
        assertTrue(activity.screenText().contains("连接历史"))
        activity.findViewById<SwipeRecyclerView>(R.id.recyclerView).tapRow(0)
        idleUntil { nav.currentDestination!!.id == R.id.mainFragement }
        idleFor(50)
        assertEquals("日本 JP-02 Osaka", activity.findViewById<TextView>(R.id.server_titile).text.toString())
    }
}

/*
 * View helpers used to set up screens: LoadSir status pages over a view, toolbars, paged lists
 * with pull-to-refresh and load-more, the main ViewPager2 with its bottom bar, and tab indicators.
 * loadListData is where list results meet the UI. It reads one ListDataUiState and decides between
 * the adapter rows, the refresh spinner, the list footer and the LoadSir page. The status pages
 * are the callbacks registered in App, so that setup must run before any of these.
 */
package com.zalsaro.zalsaro.app.ext

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.network.result.ListDataUiState
import com.zalsaro.zalsaro.app.weight.loadCallBack.EmptyCallback
import com.zalsaro.zalsaro.app.weight.loadCallBack.ErrorCallback
import com.zalsaro.zalsaro.app.weight.loadCallBack.LoadingCallback
import com.zalsaro.zalsaro.app.weight.viewpager.ScaleTransitionPagerTitleView
import com.zalsaro.zalsaro.ui.fragment.home.HomeFragment
import com.zalsaro.zalsaro.ui.fragment.me.MeFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** Covers [view] with LoadSir's pages; [callback] runs when the user taps retry. */
fun loadServiceInit(view: View, callback: () -> Unit): LoadService<Any> {
    // register wraps the view in LoadSir's container, and the lambda is the reload listener
    // LoadSir runs when a status page's view is tapped.
    val loadService = LoadSir.getDefault().register(view) { callback() }
    // Starts on the real content; callers switch to the loading page themselves.
    loadService.showSuccess()
    return loadService
}

fun LoadService<*>.showLoading() {
    showCallback(LoadingCallback::class.java)
}

fun LoadService<*>.showLoadError(message: String = "") {
    // setCallBack edits the error page's view before it is shown, writing message into
    // R.id.error_text; the default empty message leaves that text blank.
    setCallBack(ErrorCallback::class.java) { _, view ->
        view.findViewById<TextView>(R.id.error_text).text = message
    }
    showCallback(ErrorCallback::class.java)
}

fun LoadService<*>.showEmpty() {
    showCallback(EmptyCallback::class.java)
}

/** Toolbar with a back arrow that runs [onBack]. */
fun Toolbar.initClose(titleStr: String = "", onBack: (Toolbar) -> Unit): Toolbar {
    // Defaults to an empty title, which also clears any title set before.
    title = titleStr
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { onBack(this) }
    return this
}

fun SwipeRecyclerView.initRecycler(layoutManager: RecyclerView.LayoutManager, bindAdapter: RecyclerView.Adapter<*>): SwipeRecyclerView {
    this.layoutManager = layoutManager
    adapter = bindAdapter
    return this
}

/** Shows the list's load-more footer; reaching the end of the list runs [loadMore]. */
fun SwipeRecyclerView.setOnLoadMore(loadMore: () -> Unit) {
    // useDefaultLoadMore adds the library's own footer, which loadMoreFinish and loadMoreError in
    // loadListData later update.
    useDefaultLoadMore()
    setLoadMoreListener { loadMore() }
}

fun SwipeRefreshLayout.initRefresh(onRefresh: () -> Unit) {
    setOnRefreshListener { onRefresh() }
}

/**
 * Shows a page of list data: a refresh replaces the rows (an empty one shows the empty page), a
 * further page is appended; a failure shows the error page when it was a refresh or nothing is
 * listed yet, else the footer's error.
 */
@Suppress("UNCHECKED_CAST")
fun loadListData(
    data: ListDataUiState<*>,
    baseQuickAdapter: BaseQuickAdapter<*, *>,
    loadService: LoadService<*>,
    recyclerView: SwipeRecyclerView,
    swipeRefreshLayout: SwipeRefreshLayout
) {
    // Cast to Any items so setList and addData accept the untyped rows; the rows must already be
    // the adapter's item type.
    val adapter = baseQuickAdapter as BaseQuickAdapter<Any, *>
    // The pull-to-refresh spinner stops in every case, success or failure.
    swipeRefreshLayout.isRefreshing = false
    if (!data.isSuccess) {
        // A failed refresh, or a failed first page with 0 rows listed, shows the full error page.
        // A failed third page under 20 listed rows keeps those rows and shows the footer's error,
        // with error code 0.
        if (data.isRefresh || adapter.data.isEmpty()) loadService.showLoadError(data.errMessage)
        else recyclerView.loadMoreError(0, data.errMessage)
        return
    }
    // Tells the footer whether this page was empty and whether more remain; with hasMore false it
    // stops asking for further pages.
    recyclerView.loadMoreFinish(data.isEmpty, data.hasMore)
    if (data.isRefresh) {
        adapter.setList(data.listData as List<Any>)
        // A refresh with no rows shows the empty page instead of a blank list.
        if (data.listData.isEmpty()) loadService.showEmpty() else loadService.showSuccess()
    } else {
        adapter.addData(data.listData as Collection<Any>)
        loadService.showSuccess()
    }
}

/** List animation: 0 none, otherwise BRVAH's animation type number mode - 1. */
fun BaseQuickAdapter<*, *>.setupAdapterBehavior(mode: Int) {
    // Mode 1 picks the first AnimationType constant and mode 2 the second; a mode above the enum's
    // size throws ArrayIndexOutOfBoundsException.
    animationEnable = mode > 0
    if (mode > 0) setAnimationWithDefault(BaseQuickAdapter.AnimationType.values()[mode - 1])
}

/** The main screen's pages: Home and Me, switched only by the bottom bar. */
fun ViewPager2.setupViewPager(fragment: Fragment): ViewPager2 {
    // Swiping is off, so only bindNavigationListener's callback can change the page.
    isUserInputEnabled = false
    // Page 0 is Home and page 1 is Me, so the bottom bar's selection must map to these positions.
    initPager(fragment, arrayListOf(HomeFragment(), MeFragment()))
    return this
}

fun ViewPager2.initPager(fragment: Fragment, fragments: ArrayList<Fragment>): ViewPager2 {
    // The adapter belongs to fragment, so its pages follow that fragment's lifecycle;
    // createFragment returns the same instances from the list every time.
    adapter = object : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int) = fragments[position]
        override fun getItemCount() = fragments.size
    }
    return this
}

fun BottomNavigationViewEx.bindNavigationListener(onSelected: (itemId: Int) -> Unit) {
    setOnNavigationItemSelectedListener {
        onSelected(it.itemId)
        // Returning true marks the tapped item as selected in the bar.
        true
    }
}

/** The listed items change only by a tap: a long press on them shows no tooltip. */
fun BottomNavigationViewEx.setNavigationSelection(vararg itemIds: Int) {
    // A long-click listener that consumes the event keeps the default long-press behaviour from
    // running; ids that are not found are skipped.
    itemIds.forEach { findViewById<View>(it)?.setOnLongClickListener { true } }
}

/** Tabs with [titles] over [viewPager]: a tap selects its page, paging moves the tabs. */
fun MagicIndicator.bindViewPager2(viewPager: ViewPager2, titles: List<String>) {
    val navigator = CommonNavigator(context)
    navigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount() = titles.size

        override fun getTitleView(context: android.content.Context, index: Int): IPagerTitleView =
            ScaleTransitionPagerTitleView(context).apply {
                text = titles[index]
                textSize = 17f
                normalColor = Color.GRAY
                selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                // A tap only changes the pager's page; the indicator then follows through the page
                // callback below.
                setOnClickListener { viewPager.currentItem = index }
            }
    }
    setNavigator(navigator)
    // Forwards each pager event to the indicator, so its tabs and scaling follow both swipes and
    // page changes made in code; without it the tabs stay on the first title.
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@bindViewPager2.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            this@bindViewPager2.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            this@bindViewPager2.onPageScrollStateChanged(state)
        }
    })
}

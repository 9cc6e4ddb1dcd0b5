/*
 * Shows a paged list of previously connected nodes in a pull-to-refresh recycler. Node results
 * come from a request view model and are handed to loadListData, which updates the adapter, the
 * load-state service and the refresh layout. initView must run before observeData and
 * lazyLoadData, because both use loadsir, which initView creates. Tapping a row puts that node
 * into the shared view model and pops back, so the earlier screen reads the choice from there.
 */
package com.zalsaro.zalsaro.ui.fragment.node

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SizeUtils
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.app.ext.initRecycler
import com.zalsaro.zalsaro.app.ext.initRefresh
import com.zalsaro.zalsaro.app.ext.loadListData
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.setOnLoadMore
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.app.weight.recyclerview.SpaceItemDecoration
import com.zalsaro.zalsaro.databinding.FragmentListhistoryBinding
import com.zalsaro.zalsaro.ui.adapter.NodeHistoryAdapter
import com.zalsaro.zalsaro.viewmodel.request.RequestNodeListHistoryViewModel
import com.zalsaro.zalsaro.viewmodel.state.NodeListHistoryViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import me.hgj.jetpackmvvm.ext.nav

// 历史节点列表 Fragment：支持加载更多、下拉刷新、节点选择后返回给之前界面
class ConnecthistoryFragment : BaseFragment<NodeListHistoryViewModel, FragmentListhistoryBinding>() {
    private val nodeAdapter by lazy { NodeHistoryAdapter(arrayListOf()) }
    private val requestViewModel: RequestNodeListHistoryViewModel by viewModels()
    private lateinit var loadsir: LoadService<Any>

    override fun getLayoutId(): Int{
        return com.zalsaro.tuzi.R.layout.fragment_listhistory
    }
    // Cache
    var viewCache:MutableMap<Int, View> = mutableMapOf()
    /**
     * The return inside getOrPut leaves the whole method, so a missing root view or id yields null
     * without caching anything, and a later call tries the lookup again.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            view?.findViewById(id) ?: return null
        }
    }
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped here; otherwise a
        // recreated view would be served stale references.
        clearViewCache()
    }

    // 初始化状态
    override fun initView(savedInstanceState: Bundle?) {
        // The lambda is the retry action of the load-state page; it reads loadsir only when run
        // later, after the assignment has completed.
        loadsir = loadServiceInit(getCachedView(R.id.swipeRefresh) as SwipeRefreshLayout) {
            loadsir.showLoading()
            requestViewModel.getNode(true)
        }

        // 设置默认 Toolbar
        val toolbar = getCachedView(R.id.toolbar) as Toolbar
        mActivity.setSupportActionBar(toolbar)
        // 设置节点列表的标题
        (getCachedView(R.id.tv_title) as TextView).setText("连接历史")
        // Closing the screen pops the back stack without setting a selection.
        toolbar.initClose("") {
            nav().popBackStack() // 返回栈弹出顶层界面
        }
        // 历史节点列表 Adapter，先通过 Linear 布局作为布局方式 ，并将 Adapter 传入
        val recyclerView = getCachedView(R.id.recyclerView) as SwipeRecyclerView
        recyclerView.initRecycler(
            LinearLayoutManager(context),
            nodeAdapter
        )
        // 改掉默认的分割线
        recyclerView.addItemDecoration(
            SpaceItemDecoration(0, SizeUtils.dp2px(8f))
        )

        // 加载更多事件：获取更多数据
        recyclerView.setOnLoadMore { refreshList() }
        // 监听下拉刷新。刷新列表
        (getCachedView(R.id.swipeRefresh) as SwipeRefreshLayout)
            .initRefresh {
                requestViewModel.getNode(true)
            }
        // 选择节点历史回调，并传递给原来的 Fragment
        nodeAdapter.setOnItemClickListener { adapter, view, position ->
            // 更新选中的节点
            sharedViewModel.selectedNodeLiveData.value = nodeAdapter.data[position]
            nav().popBackStack()
        }
    }

    // 对数据加载状态的各种情况进行处理
    override fun observeData() {
        // Bound to viewLifecycleOwner, so results stop arriving after onDestroyView, when the
        // cached views are also cleared.
        requestViewModel.nodes.observe(viewLifecycleOwner, Observer {
                resultState ->
            loadListData(resultState,
                nodeAdapter,
                loadsir,
                getCachedView(R.id.recyclerView) as SwipeRecyclerView,
                getCachedView(R.id.swipeRefresh) as SwipeRefreshLayout)
        })

    }

    /**
     * The first load shows the loading page and then requests with false.
     */
    override fun lazyLoadData() = retryLoad()

    // 显示正在请求数据的圈圈
    fun retryLoad() {
        loadsir.showLoading()
        requestViewModel.getNode(false)
    }
    private fun refreshList() {
        requestViewModel.getNode(false)
    }
}

/*
 * Runs a node search for the current keyword and lists the results so the user can pick one. A
 * true value on searchTrigger, or a pull-to-refresh, calls searchNode with searchKey and the
 * logged-in username. searchResult then feeds loadListData, which updates the adapter, the LoadSir
 * pages and the refresh and recycler views. Picking a row publishes that node on sharedViewModel
 * and pops back. initData fetches nothing, so results appear only after a trigger or a refresh.
 */
package com.zalsaro.zalsaro.ui.fragment.search

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SizeUtils
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initRecycler
import com.zalsaro.zalsaro.app.ext.initRefresh
import com.zalsaro.zalsaro.app.ext.loadListData
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.app.network.result.ListDataUiState
import com.zalsaro.zalsaro.app.weight.recyclerview.SpaceItemDecoration
import com.zalsaro.zalsaro.databinding.FragmentSearchBinding
import com.zalsaro.zalsaro.ui.adapter.SearcAdapter
import com.zalsaro.zalsaro.viewmodel.request.RequestSearchViewModel
import com.zalsaro.zalsaro.viewmodel.state.SearchViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import me.hgj.jetpackmvvm.ext.nav

class SearchResultFragment : BaseFragment<SearchViewModel, FragmentSearchBinding>() {

    /**
     * Starts with an empty list, and its rows come only from loadListData.
     */
    private val nodeAdapter by lazy { SearcAdapter(arrayListOf()) }

    private lateinit var loadsir: LoadService<Any>

    private val searchViewModel by viewModels<RequestSearchViewModel>()

    /**
     * 监听数据
     */
    override fun observeData() {
        mViewModel.searchTrigger.observe(viewLifecycleOwner, Observer {
            onRefreshRequested(it)
        })
        searchViewModel.searchResult.observe(viewLifecycleOwner, Observer {
            onSearchResult(it)
        })

    }

    //为true时按当前关键字重新搜索
    private fun onRefreshRequested(refreshing: Boolean) {
        // A false trigger is ignored, so resetting searchTrigger does not start a search.
        if (refreshing) {
            loadsir.showLoading()
            // toString turns a null searchKey into the text "null", and the !! throws when no user
            // is logged in.
            searchViewModel.searchNode(mViewModel.searchKey.value.toString(), appViewModel.loginInfo.value!!.username)
        }
    }

    /**
     * Both views are passed so loadListData can fill the list and stop the refresh spinner; any
     * element type is accepted.
     */
    private fun onSearchResult(it: ListDataUiState<*>) {
        loadListData(
            it,
            nodeAdapter,
            loadsir,
            requireView().findViewById<SwipeRecyclerView>(R.id.search_Result),
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The retry button calls loadHistoryData instead of searchNode, so a retry does not resend
        // the keyword search.
        loadsir = loadServiceInit(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)) {
            //点击重试的点击事件
            loadsir.showLoading()
            searchViewModel.loadHistoryData()
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.search_Result).initRecycler(
            LinearLayoutManager(context),
            nodeAdapter
        )
        // Spaces the rows, converting 8dp to pixels for the current screen density.
        requireView().findViewById<SwipeRecyclerView>(R.id.search_Result).addItemDecoration(
            SpaceItemDecoration(
                0,
                SizeUtils.dp2px(8.0f)
            )
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).initRefresh {
            // Pull-to-refresh repeats the search with the current key but does not show the
            // loading page.
            searchViewModel.searchNode(mViewModel.searchKey.value.toString(), appViewModel.loginInfo.value!!.username)

        }
        nodeAdapter.setOnItemClickListener { adapter, view, position ->
            sharedViewModel.selectedNodeLiveData.value = nodeAdapter.data[position]
            nav().popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_result

    /**
     * Left empty because the first search comes from searchTrigger, not from this hook.
     */
    override fun initData() {

    }

}

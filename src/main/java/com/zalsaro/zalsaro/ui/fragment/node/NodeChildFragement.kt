/*
 * Shows the child nodes of one category in a pull-to-refresh list and returns the tapped node to
 * the previous screen. Requests go through RequestNodeChildViewModel.getNode, and observeData
 * receives every response, copies it into the state view model and, after a short pause, hands it
 * to loadListData to fill the adapter. The first load, retry and load-more pass false, while
 * pull-to-refresh passes true after an 800 ms wait. Every request reads the username from
 * appViewModel.loginInfo with !!, so login info must be set before this fragment loads.
 */
package com.zalsaro.zalsaro.ui.fragment.node

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SizeUtils
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initRecycler
import com.zalsaro.zalsaro.app.ext.initRefresh
import com.zalsaro.zalsaro.app.ext.loadListData
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.setOnLoadMore
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.app.weight.recyclerview.SpaceItemDecoration
import com.zalsaro.zalsaro.databinding.FragmentListBinding
import com.zalsaro.zalsaro.ui.adapter.NodeAdapter
import com.zalsaro.zalsaro.viewmodel.request.RequestNodeChildViewModel
import com.zalsaro.zalsaro.viewmodel.state.NodeChildViewModel
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.nav

class NodeChildFragement : BaseFragment<NodeChildViewModel, FragmentListBinding>() {

    /**
     * Starts with an empty list; rows only appear once loadListData receives a response.
     */
    private val nodeAdapter: NodeAdapter by lazy { NodeAdapter(arrayListOf()) }
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays 0 if the fragment has no arguments or no "cid" entry, because Bundle.getInt falls back
     * to 0.
     */
    private var categoryId = 0
    private val requestModel: RequestNodeChildViewModel by viewModels()
    private lateinit var loadService: LoadService<Any>

    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_list

    companion object {
        /**
         * Puts categoryId under the "cid" key that initView reads back.
         */
        fun newInstance(categoryId: Int, refresh: Boolean) = NodeChildFragement().apply {
            arguments = Bundle().apply { putInt("cid", categoryId) }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            categoryId = it.getInt("cid")
        }
        
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The retry callback shows the loading state first, then repeats the same request as the
        // first load. loadService is lateinit, so it must be assigned here before lazyLoadData or
        // the nodes observer use it.
        loadService = loadServiceInit(swipeRefresh) {
            loadService.showLoading()
            reloadNodes()
        }
        
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        
        layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).initRecycler(layoutManager, nodeAdapter)
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).addItemDecoration(
            SpaceItemDecoration(
                0,
                SizeUtils.dp2px(8f)
            )
        )
        
        // Load-more issues the same getNode(false, ...) call as a retry, with the same username
        // and category.
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).setOnLoadMore {
            reloadNodes()
        }
        
        // Additional performance optimizations
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).apply {
            // Item changes do not change the list size
            setHasFixedSize(true)
            
            // Increase cache size for smoother scrolling
            setItemViewCacheSize(10)
            
            // Keep up to 20 recycled views of type 0
            recycledViewPool.setMaxRecycledViews(0, 20)
            
            // Disable nested scrolling
            setNestedScrollingEnabled(false)
            
            // Prefetch items in the layout manager
            this@NodeChildFragement.layoutManager.setItemPrefetchEnabled(true)
            this@NodeChildFragement.layoutManager.initialPrefetchItemCount = 4
        }
        
        // Item animations
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator().apply {
            addDuration = 200
            removeDuration = 200
            moveDuration = 200
            changeDuration = 200
            // With change animations off, notifyItemChanged from the indexChanged observer rebinds
            // the row in place rather than cross-fading between two copies of it.
            supportsChangeAnimations = false
        }
        
        // Refresh after a short delay
        swipeRefresh.initRefresh {
            // The fragment's lifecycleScope cancels the delayed request if the fragment is
            // destroyed within the 800 ms.
            lifecycleScope.launch {
                delay(800)
                // This is the only call that passes true to getNode.
                requestModel.getNode(true, appViewModel.loginInfo.value!!.username, categoryId)
            }
        }
        
        swipeRefresh.apply {
            // Adjust refresh trigger distance
            setDistanceToTriggerSync(SizeUtils.dp2px(100f))
            
            // Set end target offset
            setProgressViewEndTarget(true, SizeUtils.dp2px(100f))
            // This sets both the start offset (0) and the end offset (100 dp), so the spinner's
            // final position is 100 dp either way.
            setProgressViewOffset(true, 0, SizeUtils.dp2px(100f))
            
            // Use theme colors
            setColorSchemeResources(
                com.zalsaro.tuzi.R.color.colorPrimary, 
                com.zalsaro.tuzi.R.color.colorPrimaryDark,
                com.zalsaro.tuzi.R.color.colorAccent
            )
            
            setProgressBackgroundColorSchemeResource(com.zalsaro.tuzi.R.color.white)
        }

        // position indexes nodeAdapter.data directly. The chosen node goes into sharedViewModel
        // before popBackStack, so the previous screen can read it when it returns.
        nodeAdapter.setOnItemClickListener { _, _, position ->
            sharedViewModel.selectedNodeLiveData.value = nodeAdapter.data[position]
            nav().popBackStack()
        }
    }

    override fun observeData() {
        // A non-negative index rebinds only that row. Any negative value, for example -1, rebinds
        // the whole list.
        mViewModel.indexChanged.observe(viewLifecycleOwner, Observer { index ->
            if (index >= 0) {
                nodeAdapter.notifyItemChanged(index)
            } else {
                nodeAdapter.notifyDataSetChanged()
            }
        })

        // The coroutine runs in the view's lifecycle scope, so a pending 300 ms delay is cancelled
        // if the view is destroyed. ArrayList copies the response list, so mViewModel.nodes does
        // not share its list object with the response.
        requestModel.nodes.observe(viewLifecycleOwner, Observer { response ->
            viewLifecycleOwner.lifecycleScope.launch {
                // First update nodes data
                mViewModel.nodes = ArrayList(response.listData)
                
                // Short delay before showing the list
                delay(300)
                
                // Show the list data
                loadListData(
                    response,
                    nodeAdapter,
                    loadService,
                    requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView),
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                )
            }
        })
    }

    override fun lazyLoadData() {
        // The first load puts loadService into its loading state before requesting data.
        loadService.showLoading()
        requestModel.getNode(false, appViewModel.loginInfo.value!!.username, categoryId)
    }

    /**
     * Requests the nodes of the current category
     */
    private fun reloadNodes() {
        // Same call and arguments as lazyLoadData, but without showing the loading state; the
        // retry callback shows it itself.
        requestModel.getNode(false, appViewModel.loginInfo.value!!.username, categoryId)
    }

}

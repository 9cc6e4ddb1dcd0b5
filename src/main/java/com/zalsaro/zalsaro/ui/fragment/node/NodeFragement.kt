/*
 * Shows the logged-in user's server groups as tabs, with one NodeChildFragement page per group, a
 * MagicIndicator title strip and a ViewPager2 below it. initView wires the pager and indicator to
 * the fragments and titles lists and wraps the pager in a LoadSir load service. initData shows
 * loading and asks RequestNodeViewModel for the groups. The groups LiveData then drives
 * onResultState, which refills those same list instances in place and notifies both views, or
 * shows the error page. loadsir is lateinit, so initView must run before initData or any result
 * arrives.
 */
package com.zalsaro.zalsaro.ui.fragment.node

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.bindViewPager2
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.app.ext.initPager
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.showLoadError
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.data.model.bean.ServerGroupData
import com.zalsaro.zalsaro.databinding.FragmentNodeBinding
import com.zalsaro.zalsaro.viewmodel.request.RequestNodeViewModel
import com.zalsaro.zalsaro.viewmodel.state.NodeViewModel
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.state.ResultState
import net.lucode.hackware.magicindicator.MagicIndicator

class NodeFragement : BaseFragment<NodeViewModel, FragmentNodeBinding>() {

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var loadsir: LoadService<Any>

    /**
     * Handed to initPager in initView and afterwards only cleared and refilled, never reassigned.
     */
    val fragments = arrayListOf<Fragment>()

    /**
     * Handed to bindViewPager2 in initView and, like fragments, only mutated in place.
     */
    val titles = arrayListOf<String>()

    private val requestViewModel by viewModels<RequestNodeViewModel>()


    override fun observeData() {
        requestViewModel.groups.observe(viewLifecycleOwner) {
            onResultState(it)
        }
    }

    /**
     * 处理返回结果
     */
    private fun onResultState(state: ResultState<ServerGroupData>) {
        parseState(state, { data ->
            titles.clear()
            fragments.clear()
            // Titles and pages are built in the same servergourp order, so tab i always matches
            // page i.
            titles.addAll(data.servergourp.map { it.title })
            for (i in data.servergourp) {
                // With three groups this yields three titles and three child pages.
                fragments.add(NodeChildFragement.newInstance(i.id, false))
            }
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator).getNavigator().notifyDataSetChanged()
            requireView().findViewById<ViewPager2>(R.id.view_pager).adapter?.notifyDataSetChanged()
            // ViewPager2 rejects a limit of 0, so an empty group list still gives 1, while three
            // groups give 3 and keep every page alive.
            requireView().findViewById<ViewPager2>(R.id.view_pager)
                .offscreenPageLimit = fragments.size.coerceAtLeast(1)
            loadsir.showSuccess()
        }, {
            // On failure the pager area is replaced by the error page showing errorMsg.
            loadsir.showLoadError(it.errorMsg)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        loadsir =
            loadServiceInit(requireView().findViewById<ViewPager2>(R.id.view_pager)) {
                //点击重试的点击事件
                loadsir.showLoading()
                // Needs a logged-in user, because the !! throws if loginInfo holds no value.
                requestViewModel.fetchGroups(appViewModel.loginInfo.value!!.username)
            }
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        mActivity.setSupportActionBar(toolbar)
        requireView().findViewById<TextView>(R.id.tv_title).text = "选择节点"
        toolbar.initClose("") {
            nav().popBackStack()
        }
        requireView().findViewById<ViewPager2>(R.id.view_pager)
            .initPager(this, fragments)
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
            .bindViewPager2(requireView().findViewById<ViewPager2>(R.id.view_pager), titles)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The layout comes from the com.zalsaro.tuzi R class, while view ids use the imported R.
     */
    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_node

    /**
     * Starts the first fetch, and the result comes back through the observer set in observeData.
     */
    override fun initData() {
        loadsir.showLoading()
        requestViewModel.fetchGroups(appViewModel.loginInfo.value!!.username)
    }

}

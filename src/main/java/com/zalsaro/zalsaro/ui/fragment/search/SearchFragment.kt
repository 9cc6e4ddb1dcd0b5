/*
 * Search screen. It hosts SearchResultFragment in R.id.container and drives it through the
 * SearchViewModel scoped to that child, setting searchKey and then searchTrigger. The history
 * chips come from LoginHelper through RequestSearchViewModel's history, which initData loads and
 * observeData feeds into the horizontal adapter. A search starts from the keyboard's search action
 * or from a tap on a history item.
 */
package com.zalsaro.zalsaro.ui.fragment.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.databinding.FragmentSearchBinding
import com.zalsaro.zalsaro.ui.adapter.SearcHistoryAdapter
import com.zalsaro.zalsaro.viewmodel.request.RequestSearchViewModel
import com.zalsaro.zalsaro.viewmodel.state.SearchViewModel
import me.hgj.jetpackmvvm.ext.nav

/** The key input and the search history over the results, which SearchResultFragment shows. */
class SearchFragment : BaseFragment<RequestSearchViewModel, FragmentSearchBinding>() {
    /**
     * Starts empty; rows come only from the history observer.
     */
    private val historyAdapter by lazy { SearcHistoryAdapter(arrayListOf()) }

    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_search

    /** The view model this screen shares with its results. */
    private val searchModel: SearchViewModel
        get() = ViewModelProvider(childFragmentManager.findFragmentById(R.id.container)!!)[SearchViewModel::class.java]

    override fun initView(savedInstanceState: Bundle?) {
        // Checking first keeps a child restored after recreation from being added a second time.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            // commitNow adds the child synchronously, so searchModel can find it as soon as a
            // search runs.
            childFragmentManager.beginTransaction().add(R.id.container, SearchResultFragment()).commitNow()
        }
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar becomes the host activity's action bar, and the visible title comes from
        // tv_title, so initClose gets an empty title.
        mActivity.setSupportActionBar(toolbar)
        requireView().findViewById<TextView>(R.id.tv_title).text = "搜索"
        toolbar.initClose("") { nav().popBackStack() }
        val input = requireView().findViewById<EditText>(R.id.search_et_input)
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(input.text.toString())
            // Only the search action is reported as consumed; other editor actions keep their
            // default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        requireView().findViewById<RecyclerView>(R.id.search_historyRv).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = historyAdapter
        }
        historyAdapter.setOnItemClickListener { _, _, position ->
            val key = historyAdapter.data[position]
            // Fills the box with the tapped key and searches it, which also moves that key to the
            // front of the history.
            input.setText(key)
            search(key)
        }
    }

    override fun observeData() {
        mViewModel.history.observe(viewLifecycleOwner) { historyAdapter.setList(it) }
    }

    override fun initData() {
        mViewModel.loadHistoryData()
    }

    /** Saves the key in the history and has the results search with it. */
    fun search(key: String) {
        val trimmed = key.trim()
        // Blank keys are not saved to the history, but the trimmed key, even an empty one, is
        // still sent to the results.
        if (trimmed.isNotEmpty()) {
            LoginHelper.addSearchHistory(trimmed)
            mViewModel.loadHistoryData()
        }
        // The key is set before the trigger, so whatever reacts to the trigger reads the new key.
        searchModel.searchKey.value = trimmed
        searchModel.searchTrigger.value = true
    }
}

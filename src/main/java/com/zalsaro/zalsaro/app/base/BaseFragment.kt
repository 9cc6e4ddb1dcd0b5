/*
 * Fragment counterpart of BaseActivity. It builds the view model and binding on every view
 * creation, so the binding always wraps the current view after the fragment comes back from the
 * back stack. It also caches the host as mActivity on attach and hands subclasses the app-wide
 * AppViewModel and EventViewModel through getters that read App's companion.
 */
package com.zalsaro.zalsaro.app.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.viewmodel.state.AppViewModel
import com.zalsaro.zalsaro.viewmodel.state.EventViewModel
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Inflates the layout, makes its binding and view model, then runs initView, observeData and
 * initData; lazyLoadData runs on the first resume of each view.
 */
abstract class BaseFragment<VM : BaseViewModel, DB : Any> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    lateinit var mActivity: AppCompatActivity
    /**
     * Reset to true in onViewCreated, so lazyLoadData runs once for each recreated view, not once
     * per fragment instance.
     */
    private var firstResume = true

    val appViewModel: AppViewModel get() = App.appViewModel
    val sharedViewModel: EventViewModel get() = App.sharedViewModel

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun observeData() {}

    open fun initData() {}

    open fun lazyLoadData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other Context fails this cast.
        mActivity = context as AppCompatActivity
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstResume = true
        // Scoped to the fragment, not its view, so the same view model survives the view being
        // destroyed and rebuilt while the binding is made anew.
        mViewModel = ViewModelProvider(this)[typeArgument(javaClass, 0)]
        mDatabind = typeArgument<DB>(javaClass, 1).getConstructor(View::class.java).newInstance(view)
        initView(savedInstanceState)
        observeData()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // onResume can run many times for one view; the flag lets only the first one load.
        if (firstResume) {
            firstResume = false
            lazyLoadData()
        }
    }
}

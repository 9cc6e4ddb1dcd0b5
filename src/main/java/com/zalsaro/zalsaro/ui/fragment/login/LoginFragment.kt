/*
 * Collects credentials through a data-bound LoginViewModel and sends them, with a device UUID,
 * through RequestLoginViewModel, then reacts to the result in observeData. initView binds the view
 * model and a ClickHandler to the layout, so clicks reach ClickHandler only after that binding. A
 * success stores the login info, marks the user as logged in, publishes the info to the shared
 * view models and pops back. A failure shows the error message.
 */
package com.zalsaro.zalsaro.ui.fragment.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.showMessage
import com.zalsaro.zalsaro.app.util.DeviceUuidFactory
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import com.zalsaro.zalsaro.databinding.FragmentLoginBinding
import com.zalsaro.zalsaro.viewmodel.request.RequestLoginViewModel
import com.zalsaro.zalsaro.viewmodel.state.LoginViewModel
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.network.AppException

class LoginFragment : BaseFragment<LoginViewModel, FragmentLoginBinding>() {
    private val viewCache:MutableMap<Int,View> = mutableMapOf()
    private val requestViewModel: RequestLoginViewModel by viewModels()
    override fun getLayoutId(): Int =com.zalsaro.tuzi.R.layout.fragment_login
    /**
     * Bound as proxyClick in initView, so its methods are invoked from the layout.
     */
    inner class ClickHandler{
        fun openRegister(){
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vip.example/reg")))
        }
        fun login(){
            // The username is checked first, so at most one message is shown per tap. A request
            // goes out only when both fields are non-empty.
            if(mViewModel.username.value.count()==0){
                this@LoginFragment.showMessage("请填写账号")
            }else if(mViewModel.password.get().count()==0){
                this@LoginFragment.showMessage("请填写密码")
            }else{
                requestViewModel.login(mViewModel.username.value,mViewModel.password.get(),DeviceUuidFactory.getInstance(this@LoginFragment.context).deviceUuid.toString())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.setViewModel(mViewModel)
        mDatabind.setProxyClick(ClickHandler())
    }


    override fun observeData() {
        // Observing with viewLifecycleOwner ties the observer to the view and drops it when the
        // view is destroyed.
        requestViewModel.loginLiveData.observe(viewLifecycleOwner){resultState ->
            parseState(resultState,{loginInfo: LoginInfo ->
                LoginHelper.setLoginInfo(loginInfo)
                LoginHelper.setLoggedIn(true)
                // Login state is stored and published before popBackStack, so it is already set
                // when the previous screen returns.
                appViewModel.loginInfo.value=loginInfo
                sharedViewModel.refreshLiveData.value=true
                nav().popBackStack()
            },{error: AppException ->
                showMessage(error.errorMsg)
            })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}

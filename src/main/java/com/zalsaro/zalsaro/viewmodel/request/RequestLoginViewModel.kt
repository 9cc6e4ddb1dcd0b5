/*
 * Sends the login request and exposes its outcome as a ResultState in loginLiveData for the login
 * screen to observe.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestLoginViewModel : BaseViewModel() {
    val loginLiveData = MutableLiveData<ResultState<LoginInfo>>()

    fun login(username: String, password: String, uid: String) {
        // Passes true and a message from string resources, read through App.instance, to the
        // library's loading display.
        request({ apiService.login(username, password, uid) }, loginLiveData, true, App.instance.resources.getString(R.string.login_load))
    }
}

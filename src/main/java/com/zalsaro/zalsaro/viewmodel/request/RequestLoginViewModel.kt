package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.App
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import me.hgj.jetpackmvvm.a.a
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.d

class RequestLoginViewModel : BaseViewModel() {
    val loginLiveData = MutableLiveData<a<LoginInfo?>>()

    fun loginReq(username: String, password: String, uid: String) {
        // The loading text is looked up on every call, so App.instance must already be set.
        d({ apiService.login(username, password, uid) }, loginLiveData, true, App.instance.resources.getString(R.string.login_load))
    }
}

package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.data.model.bean.ServerGroupData
import me.hgj.jetpackmvvm.a.a
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.f

class RequestNodeViewModel : BaseViewModel() {

    var groups = MutableLiveData<a<ServerGroupData>>()

    fun fetchGroups(username:String){
        // groups is handed to f together with the getGroups request for this username.
        f({
            apiService.getGroups(username)
        },groups)
    }
}

package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.data.model.bean.ServerGroupData
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestNodeViewModel : BaseViewModel() {

    var groups = MutableLiveData<ResultState<ServerGroupData>>()

    fun fetchGroups(username:String){
        // groups is handed to request together with the getGroups request for this username.
        request({
            apiService.getGroups(username)
        },groups)
    }
}

package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.UpdateUiState
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import com.zalsaro.zalsaro.data.model.bean.ServerNodeResponse
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import me.hgj.jetpackmvvm.a.a
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.d
import me.hgj.jetpackmvvm.ext.g

class RequestHomeViewModel : BaseViewModel() {
    val userinfoLiveData = MutableLiveData<UpdateUiState<UserinfoResponse>>()

    val serverNodeLiveData = MutableLiveData<a<ServerNodeResponse<ServerNode>>>()

    val vpnLiveData = MutableLiveData<UpdateUiState<String>>()

    val ipLiveData = MutableLiveData<UpdateUiState<String>>()

    val loadingLiveData = MutableLiveData<Boolean>()

    fun autu(username: String) {
        // Only this method writes loadingLiveData, and only with true; nothing in this class sets
        // it back to false.
        loadingLiveData.value = true
        d({ apiService.authenticate(username) }, serverNodeLiveData, true, "正在验证...")
    }

    fun getIP() {
        g({ apiService.getIp() },
            {
                val state = UpdateUiState(isSuccess = true, result = it)
                // Assigning value must happen on the main thread, or LiveData throws.
                ipLiveData.value = state
            },
            {
                // The failure state leaves result unset. errorMsg and errorCode both come from the
                // same error object.
                val state = UpdateUiState(isSuccess = false, errorMsg =  it.b(), errorCode = it.a())
                ipLiveData.value = state
            })
    }

    fun opvpn(id: Int) {
        g({ apiService.connectVpn(id) },
            {
                // Only the success state records id, so observers can tell which server the result
                // is for; failure states carry no server id.
                val state = UpdateUiState(isSuccess = true, result = it, serverid = id)
                vpnLiveData.value = state
            },
            {
                val state = UpdateUiState(isSuccess = false, errorMsg =  it.b(), errorCode = it.a())
                vpnLiveData.value = state
            },
            finish = {}
            )
    }

    fun userinfoReq(username: String) {
        g({ apiService.getUserinfo(username) },
            {
                val state = UpdateUiState(isSuccess = true, result = it)
                userinfoLiveData.value = state
            },
            {
                val state = UpdateUiState(isSuccess = false, errorMsg =  it.b(), errorCode = it.a())
                userinfoLiveData.value = state
            },
            finish = {}
        )
    }
}

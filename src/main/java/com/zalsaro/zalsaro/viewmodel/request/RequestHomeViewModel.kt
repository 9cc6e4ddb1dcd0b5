/*
 * Runs the home screen's network calls and publishes each outcome to its own LiveData for the UI
 * to observe. Authentication results go out as a library ResultState. IP lookup, VPN connection
 * and user info are wrapped in UpdateUiState, which holds either the data or the error message and
 * code. No call reads another's LiveData, so the calls need no fixed order.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.UpdateUiState
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import com.zalsaro.zalsaro.data.model.bean.ServerNodeResponse
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class RequestHomeViewModel : BaseViewModel() {
    val userinfoLiveData = MutableLiveData<UpdateUiState<UserinfoResponse>>()

    val serverNodeLiveData = MutableLiveData<ResultState<ServerNodeResponse<ServerNode>>>()

    val vpnLiveData = MutableLiveData<UpdateUiState<String>>()

    val ipLiveData = MutableLiveData<UpdateUiState<String>>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Sets loadingLiveData to true before the request starts. The result goes straight into
     * serverNodeLiveData, and the call passes true plus a message for the library's loading
     * display.
     */
    fun authenticate(username: String) {
        loadingLiveData.value = true
        request({ apiService.authenticate(username) }, serverNodeLiveData, true, "正在验证...")
    }

    fun getIp() {
        request({ apiService.getIp() },
            {
                ipLiveData.value = UpdateUiState(isSuccess = true, data = it)
            },
            {
                ipLiveData.value = UpdateUiState<String>(isSuccess = false, errorMsg =  it.errorMsg, errorCode = it.errCode)
            })
    }

    fun connectVpn(id: Int) {
        request({ apiService.connectVpn(id) },
            {
                // Only the success state records serverId = id, so an observer can match the reply
                // to the server it asked for.
                vpnLiveData.value = UpdateUiState(isSuccess = true, data = it, serverId = id)
            },
            {
                vpnLiveData.value = UpdateUiState<String>(isSuccess = false, errorMsg =  it.errorMsg, errorCode = it.errCode)
            },
            finish = {}
            )
    }

    fun requestUserinfo(username: String) {
        request({ apiService.getUserinfo(username) },
            {
                userinfoLiveData.value = UpdateUiState(isSuccess = true, data = it)
            },
            {
                userinfoLiveData.value = UpdateUiState<UserinfoResponse>(isSuccess = false, errorMsg =  it.errorMsg, errorCode = it.errCode)
            },
            finish = {}
        )
    }
}

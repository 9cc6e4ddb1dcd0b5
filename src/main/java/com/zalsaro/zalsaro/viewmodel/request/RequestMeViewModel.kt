/*
 * Fetches user info for a username and publishes it to userinfoLiveData as an UpdateUiState, as
 * the home view model does with the same call.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.UpdateUiState
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestMeViewModel : BaseViewModel() {
    val userinfoLiveData = MutableLiveData<UpdateUiState<UserinfoResponse>>()

    fun requestUserinfo(username: String) {
        request({ apiService.getUserinfo(username) },
            {
                userinfoLiveData.value = UpdateUiState(isSuccess = true, data = it)
            },
            {
                // On failure the state holds no data, only the error callback's errorMsg and
                // errCode, with isSuccess set to false.
                userinfoLiveData.value = UpdateUiState<UserinfoResponse>(isSuccess = false, errorMsg =  it.errorMsg, errorCode = it.errCode)
            },
            finish = {}
        )
    }
}

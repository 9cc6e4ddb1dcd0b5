/*
 * Fetches the server node list and publishes each outcome, success or failure, as a
 * ListDataUiState on nodes for the screen to observe. getNode hands the call to the library's
 * request helper, which runs either the success block or the error block.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.ListDataUiState
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestNodeListHistoryViewModel : BaseViewModel() {

    /**
     * Observers receive one complete state per call, so a failed load replaces a previous
     * successful list rather than adding to it.
     */
    var nodes = MutableLiveData<ListDataUiState<ServerNode>>()
    var page = 1
    fun getNode(isRefresh:Boolean){
        if (isRefresh){
            // A refresh restarts the count that the success block advances.
            page = 1
        }
        request({
            // getNodeList takes no page, so the whole list arrives in one response and hasMore
            // stays false whatever page holds.
            apiService.getNodeList()
        },{
            // Counts successful loads since the last refresh.
            page++
            val uiState = ListDataUiState(true,
                listData = it,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                hasMore = false)
            nodes.value = uiState
        },{
            // A failure carries the server's message, an empty list and the same isRefresh flag
            // the call was made with.
            nodes.value = ListDataUiState(false,it.errorMsg,isRefresh,listData = arrayListOf())
        })
    }
}

/*
 * Runs a node search for a user and key, and reads the stored search history, sending each result
 * to its own LiveData. The search is not paged: both success and failure states carry isRefresh =
 * true.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.ListDataUiState
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.launch
import me.hgj.jetpackmvvm.ext.request

class RequestSearchViewModel : BaseViewModel() {

    var history = MutableLiveData<ArrayList<String>>()
    var searchResult = MutableLiveData<ListDataUiState<ServerNode>>()

    fun loadHistoryData(){
        // Errors while reading the history are ignored, which leaves history unchanged.
        launch({ LoginHelper.getSearchHistory() },{
            history.value = it
        },{

        })
    }

    /**
     * 搜索节点
     */
    fun searchNode(key:String,username:String){
        request({
            apiService.searchNodes(username,key)
        },{
            val uiState = ListDataUiState(true,
                listData = it.servernode,
                isRefresh = true,
                isEmpty = it.isEmpty(),
                hasMore = it.hasMore())
            searchResult.value = uiState
        },{
            // A failure still posts a state, carrying the error message and an empty list.
            searchResult.value = ListDataUiState(isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = true,
                listData = arrayListOf())
        })
    }
}

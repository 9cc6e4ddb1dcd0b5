/*
 * Loads a user's child server nodes under a parent id, 20 per page, and posts each outcome to
 * nodes as a ListDataUiState.
 */
package com.zalsaro.zalsaro.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.app.network.result.ListDataUiState
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.request

class RequestNodeChildViewModel : BaseViewModel() {

    var nodes = MutableLiveData<ListDataUiState<ServerNode>>()
    var page = 1

    fun getNode(isRefresh:Boolean,username:String,id:Int){
        if (isRefresh){
            page = 1
        }
        request({
            apiService.getChildNodes(username,id,page,20)
        },{
            // Only a success advances page, so after an error the next getNode call asks for the
            // same page again; a refresh resets it to 1.
            page++
            val uiState = ListDataUiState(true,
                listData = it.servernode,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                hasMore = it.hasMore())
            nodes.value = uiState
        },{
            nodes.value = ListDataUiState(false,it.errorMsg,isRefresh,listData = arrayListOf())
        })
    }
}

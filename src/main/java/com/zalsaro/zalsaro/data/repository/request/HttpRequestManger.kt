/*
 * Looks up the server node for a username and then fetches that node's top data on the IO
 * dispatcher. HttpRequestCoroutine hands out one shared HttpRequestManger, built on first use
 * under a lock.
 */
package com.zalsaro.zalsaro.data.repository.request

import com.zalsaro.zalsaro.app.network.apiService
import com.zalsaro.zalsaro.data.model.bean.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

val HttpRequestCoroutine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    HttpRequestManger()
}

class HttpRequestManger {
    var servernode_id: Int = 0

    suspend fun auth(username: String): ApiResponse<String> =  withContext(Dispatchers.IO) {
        val data = async { apiService.getServerNode(username) }
        // The node id is kept on the shared instance and is written before getTop is called.
        servernode_id = data.await().data.servernode.id

        val topData = async {
            val servernodeId = data.await().data.servernode.id
            apiService.getTop(servernodeId)
        }

        topData.await()
    }
}

/*
 * Exposes a server reply's code, message and payload to the base network response type.
 */
package com.zalsaro.zalsaro.data.model.bean

import me.hgj.jetpackmvvm.network.BaseResponse

data class ApiResponse<T>(val ret: Int, val msg: String, val data: T) : BaseResponse<T>() {
    override fun isSucces(): Boolean {
        // Only code 200 counts as success.
        return ret == 200
    }

    override fun getResponseCode(): Int {
        return ret
    }

    override fun getResponseData(): T {
        return data
    }

    override fun getResponseMsg(): String {
        return msg
    }

}

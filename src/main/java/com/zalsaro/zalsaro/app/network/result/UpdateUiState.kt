/*
 * Mutable result of one update request; the defaults describe success with no data.
 */
package com.zalsaro.zalsaro.app.network.result

data class UpdateUiState<T>(
    var isSuccess: Boolean = true,
    var data: T ?= null,
    var errorMsg: String = "",
    var errorCode: Int = 200,
    var serverId: Int = 0
)

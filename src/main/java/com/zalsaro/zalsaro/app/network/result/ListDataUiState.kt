/*
 * Snapshot of one list load for the UI: outcome, error text, refresh or append, emptiness flags
 * and loaded items.
 */
package com.zalsaro.zalsaro.app.network.result

data class ListDataUiState<T>(
    val isSuccess: Boolean,
    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,//第一次请求就为空
    val listData: ArrayList<T> = arrayListOf()
)

/*
 * Holds a server node payload and reports whether it is empty.
 */
package com.zalsaro.zalsaro.data.model.bean

data class ServerNodeResponse<T>(val servernode: T) {
    /**
     * T must be a List, or the cast fails.
     */
    fun hasMore(): Boolean {
        //是否还有
        return (servernode as List<*>).size > 0
    }

    fun isEmpty() : Boolean{
        return (servernode as List<*>).size == 0
    }
}

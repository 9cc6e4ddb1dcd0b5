/*
 * Server reply carrying only a status code and message, no payload.
 */
package com.zalsaro.zalsaro.data.model.bean

data class AResponse(
    val ret: Int,
    val msg: String
)

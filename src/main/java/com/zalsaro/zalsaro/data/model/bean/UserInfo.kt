/*
 * Holds an account record in which isyouke is the only var and the only nullable field.
 */
package com.zalsaro.zalsaro.data.model.bean

data class UserInfo(
    val id: Int,
    val username:String,
    val password:String,
    val expiretime:String,
    var isyouke:Int?,
    val adminid: Int,
    val groupid: Int
)

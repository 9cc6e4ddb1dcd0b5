/*
 * Pairs one UserInfo with one SoftwebBean; both properties are non-null but reassignable.
 */
package com.zalsaro.zalsaro.data.model.bean

data class UserinfoResponse(
    var userinfo: UserInfo,
    var softweb: SoftwebBean,
)

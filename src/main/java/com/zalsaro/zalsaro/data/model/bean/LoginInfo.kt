/*
 * Holds the access and refresh tokens with the user's login credentials.
 */
package com.zalsaro.zalsaro.data.model.bean

data class LoginInfo(
    var access_token : String,
    var refresh_Token : String,
    var username : String,
    var password : String,
)

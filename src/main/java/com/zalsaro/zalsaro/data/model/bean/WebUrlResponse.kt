/*
 * Holds two reassignable strings, titile and link, with data-class equality and copy.
 */
package com.zalsaro.zalsaro.data.model.bean

data class WebUrlResponse(
    var titile:String,
    var link:String
)

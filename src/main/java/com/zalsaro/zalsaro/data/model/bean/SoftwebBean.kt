/*
 * Holds one record of eleven fields; webwx and webyoux are var and can be reassigned after
 * construction, while the other nine are val.
 */
package com.zalsaro.zalsaro.data.model.bean

data class SoftwebBean(
    val ID: Int,
    val webid: Int,
    val webhome: String,
    val webbuy: String,
    val webkflink: String,
    val webkftitle: String,
    val webpclink: String,
    val webandroidlink: String,
    val webioslinlk: String,
    var webwx: String,
    var webyoux:String
)

/*
 * Describes one server node with its group id, server, local IP, port and titles; only leavetime
 * is mutable.
 */
package com.zalsaro.zalsaro.data.model.bean

data class ServerNode(
    val expand: Int,
    val groupid: Int,
    val id: Int,
    val isros: Int,
    val local_ip: String,
    val port: Int,
    val pos: Int,
    val server: String,
    val status: Int,
    val szmemo: String,
    val title: String,
    val use_radius: Int,
    val servertitle :String,
    var leavetime : String,
)

/*
 * Wraps the list of server groups under the servergourp field.
 */
package com.zalsaro.zalsaro.data.model.bean

data class ServerGroupData(
    var servergourp: ArrayList<ServerGroup>,
)

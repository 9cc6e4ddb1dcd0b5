/*
 * One server group, identified by its numeric id and display title.
 */
package com.zalsaro.zalsaro.data.model.bean

data class ServerGroup(var id: Int, var title: String)

/*
 * Binds search result nodes into item_node rows, titled by node title. The secondary line shows
 * the leave time, else the server title, else nothing.
 */
package com.zalsaro.zalsaro.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.ext.setupAdapterBehavior
import com.zalsaro.zalsaro.app.util.AppSettings
import com.zalsaro.zalsaro.data.model.bean.ServerNode

class SearcAdapter(list: MutableList<ServerNode>) : BaseQuickAdapter<ServerNode, BaseViewHolder>(R.layout.item_node, list) {
    init {
        setupAdapterBehavior(AppSettings.getAdapterMode())
    }
    override fun convert(holder: BaseViewHolder, item: ServerNode) {
        holder.setText(R.id.item_title, item.title)
        // Reset so recycled holders never show text left over from another node.
        holder.setText(R.id.item_group_title, "")
        if (!item.servertitle.isNullOrEmpty()) {
            holder.setText(R.id.item_group_title, item.servertitle)
        }
        // Takes precedence because it is applied after the server title.
        if (!item.leavetime.isNullOrEmpty()) {
            holder.setText(R.id.item_group_title, "时间:${item.leavetime}")
        }
    }
}

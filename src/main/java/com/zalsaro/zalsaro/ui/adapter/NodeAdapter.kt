/*
 * Binds each ServerNode into an item_node row with its title and, in item_group_title, the ping
 * text stored for that title in MmkvManager. The text is colored colorPingRed when the stored
 * latency is negative and colorPing otherwise. The group title is written first, but the ping text
 * always replaces it afterwards.
 */
package com.zalsaro.zalsaro.ui.adapter

import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.ext.setupAdapterBehavior
import com.zalsaro.zalsaro.app.util.AppSettings
import com.zalsaro.zalsaro.app.util.MmkvManager
import com.zalsaro.zalsaro.data.model.bean.ServerNode

class NodeAdapter(list: MutableList<ServerNode>) :
    BaseQuickAdapter<ServerNode, BaseViewHolder>(R.layout.item_node, list) {
    init {
        setupAdapterBehavior(AppSettings.getAdapterMode())
    }

    override fun convert(holder: BaseViewHolder, item: ServerNode) {
        holder.setText(R.id.item_title, item.title)
        if (!item.servertitle.isNullOrEmpty()) {
            holder.setText(R.id.item_group_title, item.servertitle)
        }
        // Ping results are looked up by title alone, so nodes with the same title show the same
        // result.
        val mode = MmkvManager.getPingResult(item.title)
        LogUtils.i("获取延迟------ ${item.title} ----端口:${item.port}------- ${mode?.text ?: "-1"} --------")

        // A missing result counts as latency 0L and gets the normal color; only a stored negative
        // latency, for example -1, selects red.
        val colorRes = if ((mode?.latency ?: 0L) < 0L) {
            R.color.colorPingRed
        } else {
            R.color.colorPing
        }

        holder.setTextColor(
            R.id.item_group_title,
            ContextCompat.getColor(context, colorRes)
        )
        // Written after the group title, so an absent result leaves the field empty rather than
        // keeping the group title.
        val displayText = mode?.text ?: ""
        holder.setText(R.id.item_group_title, displayText)
    }
}

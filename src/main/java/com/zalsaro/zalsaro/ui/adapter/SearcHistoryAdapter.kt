/*
 * Shows each history search string as the text of the flow_tag view in an item_history row.
 */
package com.zalsaro.zalsaro.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.ext.setupAdapterBehavior
import com.zalsaro.zalsaro.app.util.AppSettings

class SearcHistoryAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_history, data) {
    init {
        setupAdapterBehavior(AppSettings.getAdapterMode())
    }
    override fun convert(holder: BaseViewHolder, item: String) {
        // The string is shown exactly as stored, without trimming or formatting.
        holder.setText(R.id.flow_tag, item)

    }

}

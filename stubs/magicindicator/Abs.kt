// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the Maven registry does not serve; written for this app.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/** Supplies the titles of a CommonNavigator. */
abstract class CommonNavigatorAdapter {
    internal val navigators = LinkedHashSet<CommonNavigator>()

    abstract fun getCount(): Int

    /** The returned title must be a View. */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /** Makes every navigator using this adapter rebuild its titles. */
    fun notifyDataSetChanged() = navigators.toList().forEach { it.notifyDataSetChanged() }
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
}

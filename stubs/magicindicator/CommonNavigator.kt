// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the Maven registry does not serve; written for this app.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** Row of title views made by a [CommonNavigatorAdapter], driven by the pager's events. */
class CommonNavigator(context: Context) : FrameLayout(context), IPagerNavigator {
    private val titles = ArrayList<IPagerTitleView>()
    private var scroller: HorizontalScrollView? = null
    private var selected = 0

    /** Its titles are built when the navigator is attached, and again on each notifyDataSetChanged. */
    var adapter: CommonNavigatorAdapter? = null

    override fun onAttachToMagicIndicator() = notifyDataSetChanged()

    override fun notifyDataSetChanged() {
        removeAllViews()
        titles.clear()
        scroller = null
        val adapter = adapter ?: return
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            val view = title as? View ?: throw IllegalStateException("title view $i is not a View")
            row.addView(view, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
            titles += title
        }
        val scroll = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
        scroll.addView(row, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        addView(scroll, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        scroller = scroll
        if (titles.isNotEmpty()) onPageSelected(selected.coerceIn(0, titles.size - 1))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (position !in titles.indices) return
        val count = titles.size
        // The titles always get leftToRight = true and the raw offset, while MagicIndicator works
        // out the swipe's direction and the leave and enter percentages from successive scroll
        // positions.
        titles[position].onLeave(position, count, positionOffset, true)
        if (positionOffset > 0f && position + 1 < count) {
            titles[position + 1].onEnter(position + 1, count, positionOffset, true)
        }
    }

    override fun onPageSelected(position: Int) {
        if (position !in titles.indices) return
        selected = position
        val count = titles.size
        titles.forEachIndexed { j, title ->
            if (j == position) {
                title.onSelected(j, count)
                title.onEnter(j, count, 1f, true)
            } else {
                title.onDeselected(j, count)
                title.onLeave(j, count, 1f, true)
            }
        }
        val scroll = scroller ?: return
        val view = titles[position] as View
        scroll.post { scroll.smoothScrollTo(view.left + view.width / 2 - scroll.width / 2, 0) }
    }

    /** When the pager comes to rest, the titles settle on the selected page (no half-way colors). */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == SCROLL_STATE_IDLE) onPageSelected(selected)
    }

    private companion object {
        const val SCROLL_STATE_IDLE = 0
    }
}

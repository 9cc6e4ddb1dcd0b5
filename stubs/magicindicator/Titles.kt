// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the Maven registry does not serve; written for this app.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.animation.ArgbEvaluator
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** Centered one-line title with the colors that subclasses show. */
open class SimplePagerTitleView(context: Context) : TextView(context), IPagerTitleView {
    var selectedColor = 0
    var normalColor = 0

    init {
        gravity = Gravity.CENTER
        val padding = (10 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    // Selection and transitions are left to subclasses.
    override fun onSelected(index: Int, totalCount: Int) = Unit

    /**
     * Here onSelected and onDeselected leave the text color unchanged, unlike the library, whose
     * SimplePagerTitleView sets selectedColor or normalColor.
     */
    override fun onDeselected(index: Int, totalCount: Int) = Unit

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) = Unit

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) = Unit
}

/** Title whose color blends between normalColor and selectedColor as the pager scrolls. */
open class ColorTransitionPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    private val evaluator = ArgbEvaluator()

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) =
        setTextColor(evaluator.evaluate(leavePercent, selectedColor, normalColor) as Int)

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) =
        setTextColor(evaluator.evaluate(enterPercent, normalColor, selectedColor) as Int)
}

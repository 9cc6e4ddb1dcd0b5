// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the Maven registry does not serve; written for this app.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/** Container that shows a navigator and forwards the pager's events to it. */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private lateinit var navigator: IPagerNavigator

    fun getNavigator(): IPagerNavigator = navigator

    fun setNavigator(navigator: IPagerNavigator) {
        removeAllViews()
        this.navigator = navigator
        if (navigator is View) addView(navigator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        navigator.onAttachToMagicIndicator()
    }

    /**
     * Before setNavigator, these calls and getNavigator throw (lateinit), unlike the library,
     * which skips them when no navigator is set.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator.onPageSelected(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        navigator.onPageScrollStateChanged(state)
    }
}

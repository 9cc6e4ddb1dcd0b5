// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which the Maven registry does not serve; written for this app.
package net.lucode.hackware.magicindicator.abs

/**
 * Unlike the library's interface, has no onDetachFromMagicIndicator.
 */
interface IPagerNavigator {
    fun onAttachToMagicIndicator()
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Int)
    fun notifyDataSetChanged()
}

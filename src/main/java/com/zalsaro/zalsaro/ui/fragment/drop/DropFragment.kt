/*
 * Shows three drop switches and a reconnect-count field, loading each value from LoginHelper in
 * initView and writing it back through LoginHelper when the user changes it. All views are looked
 * up through findCachedView, which fills viewCache lazily and is emptied in onDestroyView so that
 * a recreated view hierarchy is searched afresh. Each switch handler first persists its own new
 * value and then adjusts the other two switches. The reconnect count is saved only when the
 * keyboard's done action fires with text that parses as an integer.
 */
package com.zalsaro.zalsaro.ui.fragment.drop

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.kyleduo.switchbutton.SwitchButton
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.databinding.FragmentDropBinding
import com.zalsaro.zalsaro.viewmodel.state.DropViewModel
import me.hgj.jetpackmvvm.ext.nav

class DropFragment : BaseFragment<DropViewModel, FragmentDropBinding>() {


    /**
     * Maps a view id to the view found for it in the current hierarchy. It lives as long as the
     * fragment, so it must be cleared whenever the view is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun getLayoutId(): Int =com.zalsaro.tuzi.R.layout.fragment_drop
    // Looks a view up once and keeps it until the view is destroyed; misses are not cached.
    @Suppress("UNCHECKED_CAST")
    fun <T: View> findCachedView(id:Int): T? {
        var view = this.viewCache[id]
        if (view == null) {
            view = this@DropFragment.getView()?.findViewById<T>(id)
            if (view != null) {
                this.viewCache[id] = view
            }
        }
        // The cast is unchecked inside this generic method, so asking for the wrong T fails at the
        // caller's use of the result rather than here.
        return view as T?
    }
    override fun initView(savedInstanceState: Bundle?) {
        // The !! calls throw if the layout lacks one of these ids or if this runs before the
        // fragment has a view.
        val toolbar=findCachedView<Toolbar>(R.id.toolbar)!!
        val drop_st=findCachedView<SwitchButton>(R.id.drop_st)!!
        val drop_net=findCachedView<SwitchButton>(R.id.drop_net)!!
        val drop_loca=findCachedView<SwitchButton>(R.id.drop_loca)!!
        val reconnect=findCachedView<EditText>(R.id.reconect_cunt)!!
        mActivity.setSupportActionBar(toolbar)
        findCachedView<TextView>(R.id.tv_title)!!.text="掉线设置"
        toolbar.initClose("") {
            nav().popBackStack()
        }
        // Each switch gets its stored state before its listener is attached, so setting it here
        // does not run the handlers and write the value back.
        drop_st.isChecked=LoginHelper.isDropSt()
        drop_st.setOnCheckedChangeListener {buttonView, isChecked ->
            onStSwitchChanged(buttonView,isChecked)
        }
        drop_net.isChecked=LoginHelper.isDropNet()
        drop_net.setOnCheckedChangeListener {buttonView, isChecked ->
            onNetSwitchChanged(buttonView,isChecked)
        }
        drop_loca.isChecked=LoginHelper.isDropLoca()
        drop_loca.setOnCheckedChangeListener {buttonView, isChecked ->
            onLocaSwitchChanged(buttonView,isChecked)
        }
        reconnect.setText(LoginHelper.getReconnectCount().toString())
        // Both branches return false, so the action is not consumed and the editor's default
        // handling still runs after saving.
        reconnect.setOnEditorActionListener{ v, actionId, event ->
            when (actionId){
                EditorInfo.IME_ACTION_DONE->{
                    // For example, "3" saves 3, while "" or "abc" gives null and the stored count
                    // stays unchanged.
                    v.text.toString().toIntOrNull()?.let { LoginHelper.setReconnectCount(it) }
                    false
                }
                else->{
                    false
                }
            }
        }
    }
    // The three drop modes exclude each other: switching one on turns the others off.
    private fun onStSwitchChanged(button:CompoundButton,checked:Boolean){
        LoginHelper.setDropSt(checked)
        // Only switches that are currently on are touched. Turning st on sets them to !true =
        // false. Turning st off sets any that are still on to !false = true, which leaves them on.
        if(findCachedView<SwitchButton>(R.id.drop_net)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_net)?.isChecked=!checked
        }
        if(findCachedView<SwitchButton>(R.id.drop_loca)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_loca)?.isChecked=!checked
        }
    }

    private fun onNetSwitchChanged(button:CompoundButton,checked:Boolean){
        LoginHelper.setDropNet(checked)
        if(findCachedView<SwitchButton>(R.id.drop_st)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_st)?.isChecked=!checked
        }
        if(findCachedView<SwitchButton>(R.id.drop_loca)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_loca)?.isChecked=!checked
        }
    }
    private fun onLocaSwitchChanged(button: CompoundButton, checked:Boolean){
        LoginHelper.setDropLoca(checked)
        if(findCachedView<SwitchButton>(R.id.drop_net)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_net)?.isChecked=!checked
        }
        if(findCachedView<SwitchButton>(R.id.drop_st)!!.isChecked){
            findCachedView<SwitchButton>(R.id.drop_st)?.isChecked=!checked
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the next view would be served views from the destroyed hierarchy.
        viewCache.clear()
    }
}

/*
 * Settings screen for automatic switching, with two toggles and a numeric time field. Every value
 * is read from LoginHelper when the view is built and written back on change. The auto-switch
 * toggle also pushes its state into MeViewModel.autoSwitchEnabled, so observers of that value see
 * changes immediately.
 */
package com.zalsaro.zalsaro.ui.fragment.auto

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.kyleduo.switchbutton.SwitchButton
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.initClose
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.databinding.FragmentAutoBinding
import com.zalsaro.zalsaro.viewmodel.state.MeViewModel
import me.hgj.jetpackmvvm.ext.nav

class AutoFragment : BaseFragment<MeViewModel, FragmentAutoBinding>() {

    override fun getLayoutId(): Int = com.zalsaro.tuzi.R.layout.fragment_auto

    override fun initView(savedInstanceState: Bundle?) {
        //title
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)!!
        mActivity.setSupportActionBar(toolbar)
        val title_tv = view?.findViewById<TextView>(R.id.tv_title)!!
        title_tv.text = "自动切换"
        // The toolbar's close action pops this fragment off the navigation back stack.
        toolbar.initClose("") { nav().popBackStack() }
        val auto_swiftch = view?.findViewById<SwitchButton>(R.id.auto_swiftch)!!
        // The stored state is applied before the listener is attached, so this initial assignment
        // does not write back to LoginHelper.
        auto_swiftch.isChecked = LoginHelper.isAutoSwitch()
        // Each toggle persists immediately and also updates the shared view-model state that other
        // screens may observe.
        auto_swiftch.setOnCheckedChangeListener { button, isCheck ->
            LoginHelper.setAutoSwitch(isCheck)
            mViewModel.autoSwitchEnabled.value = isCheck
        }
        val yc_swiftch = view?.findViewById<SwitchButton>(R.id.yc_swiftch)!!
        yc_swiftch.isChecked = LoginHelper.isYcSwitch()
        yc_swiftch.setOnCheckedChangeListener { button, isCheck ->
            LoginHelper.setYcSwitch(isCheck)
        }
        val edit_time = view?.findViewById<EditText>(R.id.edit_time)!!

        // Shows the stored integer as text, e.g. 30 becomes "30".
        edit_time.setText(LoginHelper.getEditTime().toString())
        edit_time.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // Input that is not an integer, such as "" or "abc", makes toIntOrNull return
                // null, so nothing is saved and the old value stays stored.
                edit_time.text.toString().toIntOrNull()?.let { LoginHelper.setEditTime(it) }
                // Returning true marks the Done action as handled, so TextView skips its default
                // handling for it.
                return@setOnEditorActionListener true
            }
            // Any other editor action is left to the default handling.
            return@setOnEditorActionListener false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

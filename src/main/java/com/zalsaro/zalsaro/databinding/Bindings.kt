/*
 * Binding classes that BaseActivity and BaseFragment build by reflection from the layout root, one
 * per layout, each with a single View constructor. Most only hold the root. The login, home and me
 * bindings also connect views to their view models and click handlers when those are assigned,
 * finding each view by id under the root.
 */
package com.zalsaro.zalsaro.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.ui.fragment.home.HomeFragment
import com.zalsaro.zalsaro.ui.fragment.login.LoginFragment
import com.zalsaro.zalsaro.ui.fragment.me.MeFragment
import com.zalsaro.zalsaro.viewmodel.state.HomeViewModel
import com.zalsaro.zalsaro.viewmodel.state.LoginViewModel
import com.zalsaro.zalsaro.viewmodel.state.MeViewModel

// Written by hand (no data-binding compiler runs here): each binding holds its layout's root and
// does what the layout's bindings would: texts shown, input fields two-way, clicks wired.

class ActivityMainBinding(val root: View)
class ActivityMainmaBinding(val root: View)
class ActivityErrorBinding(val root: View)
class FragmentMainBinding(val root: View)
class FragmentAutoBinding(val root: View)
class FragmentDropBinding(val root: View)
class FragmentNodeBinding(val root: View)
class FragmentListBinding(val root: View)
class FragmentListhistoryBinding(val root: View)
class FragmentSearchBinding(val root: View)
class FragmentWebBinding(val root: View)

/**
 * Every id passed must exist in the layout, otherwise findViewById finds nothing and this call
 * throws.
 */
private fun View.onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

class FragmentLoginBinding(val root: View) {
    fun setViewModel(viewModel: LoginViewModel) {
        root.findViewById<EditText>(R.id.login_user_input).apply {
            // The field starts with the current value and every edit writes back; later changes
            // made in the view model do not reach the field.
            setText(viewModel.username.value)
            doAfterTextChanged { viewModel.username.value = it.toString() }
        }
        root.findViewById<EditText>(R.id.login_passwd_input).apply {
            // password is read and written through get() and set(), where username uses value.
            setText(viewModel.password.get())
            doAfterTextChanged { viewModel.password.set(it.toString()) }
        }
    }

    fun setProxyClick(click: LoginFragment.ClickHandler) {
        root.onClick(R.id.login_button) { click.login() }
        root.onClick(R.id.tv_request) { click.openRegister() }
    }
}

class FragmentHomeBinding(val root: View) {
    var viewModel: HomeViewModel? = null
        set(value) {
            field = value
            // Each new IP status text goes into tv_text; a null view model attaches nothing.
            value?.ipStatus?.observe { root.findViewById<TextView>(R.id.tv_text).text = it }
        }

    var proxyClick: HomeFragment.ProxyClick? = null
        set(click) {
            field = click
            // Assigning null leaves the earlier listeners in place; only a non-null handler
            // rewires the clicks.
            if (click == null) return
            // Tapping the IP text itself runs refresh.
            root.onClick(R.id.tv_text) { click.refresh() }
            root.onClick(R.id.button_buy) { click.buy() }
            root.onClick(R.id.state_history) { click.history() }
            root.onClick(R.id.onlinkf) { click.openWebLink() }
        }
}

class FragmentMeBinding(val root: View) {
    var vm: MeViewModel? = null
        set(value) {
            field = value
            // The username and the expiry text each go to their own TextView as they change.
            value?.userName?.observe { root.findViewById<TextView>(R.id.username).text = it }
            value?.expireTime?.observe { root.findViewById<TextView>(R.id.user_expired).text = it }
        }

    var click: MeFragment.ProxyClick? = null
        set(click) {
            field = click
            if (click == null) return
            root.onClick(R.id.me_auto) { click.autoSwitch() }
            root.onClick(R.id.me_drop) { click.drop() }
            root.onClick(R.id.me_feedback) { click.feedBack() }
            root.onClick(R.id.me_help) { click.help() }
            root.onClick(R.id.me_renew) { click.renew() }
            root.onClick(R.id.me_share) { click.onShare() }
            root.onClick(R.id.me_qq) { click.onJoinQq() }
            root.onClick(R.id.me_logout) { click.onLogout() }
        }
}

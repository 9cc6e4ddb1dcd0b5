/*
 * Shows the signed-in user's name and expiry time, and offers actions for navigation, links,
 * sharing and logout. User info is requested through RequestMeViewModel when the screen first
 * loads, when the load-state view is retried, and when the shared refresh event is true. The
 * result handler stores the user and link data, fills the view model's userName and expireTime,
 * and switches the load-state view. ProxyClick is bound in the layout and reads the stored link
 * data. initView must run before any load, because that is where loadService is set.
 */
package com.zalsaro.zalsaro.ui.fragment.me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels

import com.blankj.utilcode.util.ToastUtils
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.safeNavigate
import com.zalsaro.zalsaro.app.ext.showLoadError
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.app.network.result.UpdateUiState
import com.zalsaro.zalsaro.app.util.AppInstallUtil
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.model.bean.SoftwebBean
import com.zalsaro.zalsaro.data.model.bean.UserInfo
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import com.zalsaro.zalsaro.databinding.FragmentMeBinding
import com.zalsaro.zalsaro.viewmodel.request.RequestMeViewModel
import com.zalsaro.zalsaro.viewmodel.state.MeViewModel

import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.navigateAction

class MeFragment : BaseFragment<MeViewModel, FragmentMeBinding>() {
    /**
     * Set in initView; calling loadUserInfo before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadService: LoadService<Any>
    private var userInfo: UserInfo? = null
    /**
     * Stays null until a successful result arrives, so until then the link actions do nothing or
     * pass a null link.
     */
    private var softweb: SoftwebBean? = null
    private val requestViewModel: RequestMeViewModel by viewModels()

    override fun observeData() {
        requestViewModel.userinfoLiveData.observe(viewLifecycleOwner) { result: UpdateUiState<UserinfoResponse> ->
            onUserInfoResult(this, result)
        }
        // Only a true value reloads; see onRefreshRequested.
        sharedViewModel.refreshLiveData.observe(viewLifecycleOwner) { refresh: Boolean ->
            onRefreshRequested(this, refresh)
        }
    }

// 初始化View与事件
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()
        // The lambda is the retry callback of the load-state view wrapping the state_me layout.
        // When logged in, it shows loading again and repeats the request.
        loadService = loadServiceInit(requireView().findViewById<LinearLayout>(R.id.state_me)) {
            if (LoginHelper.isLoggedIn()) {
                loadService.showLoading()
                // Assumes loginInfo has a value whenever LoginHelper reports a login; otherwise
                // `!!` throws.
                requestViewModel.requestUserinfo(appViewModel.loginInfo.value!!.username)
            } else {
                nav().safeNavigate { }
            }
        }
        val mToolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val mTabTitle = requireView().findViewById<TextView>(R.id.tv_title)
        mTabTitle.text = "我的"
    }

// 设置布局
    override fun getLayoutId(): Int {
        // The layout comes from the com.zalsaro.tuzi R class, as do the navigation action ids
        // below.
        return com.zalsaro.tuzi.R.layout.fragment_me
    }

    /** The first show loads the user info, as a refresh event does. */
    override fun lazyLoadData() = loadUserInfo()

    /**
     * Does nothing when logged out, so the load-state view keeps whatever state it last showed.
     */
    fun loadUserInfo() {
        if (LoginHelper.isLoggedIn()) {
            loadService.showLoading()
            requestViewModel.requestUserinfo(appViewModel.loginInfo.value!!.username)
        }
    }

    // 布局中绑定的点击事件
inner class ProxyClick {
    fun autoSwitch() {
        this@MeFragment.nav().safeNavigate {
            it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_autoFragment)
        }
    }

    fun onJoinQq() {
        // Runs only when a webkflink is present. The link opens through ACTION_VIEW, and a failure
        // to start the activity is only printed.
        softweb?.webkflink?.let { item ->
            if (AppInstallUtil.isQQInstalled(activity)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ToastUtils.showShort("未安装QQ")
            }
        }
    }

    fun drop() {
        this@MeFragment.nav().safeNavigate {
            it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_dropFragment)
        }
    }

    fun feedBack() {
        this@MeFragment.nav().safeNavigate {
            it.navigateAction(
                com.zalsaro.tuzi.R.id.action_mainFragement_to_webFragment,
                Bundle().apply {
                    putString("title", "意见反馈")
                    // The value is null if user info has not loaded yet.
                    putString("link", softweb?.webhome)
                }
            )
        }
    }

    fun help() {
        this@MeFragment.nav().safeNavigate {
            it.navigateAction(
                com.zalsaro.tuzi.R.id.action_mainFragement_to_webFragment,
                Bundle().apply {
                    putString("title", "使用帮助")
                    putString("link", softweb?.webhome)
                }
            )
        }
    }

    /**
     * Resets the labels to the logged-out text and clears the login state. The userInfo and
     * softweb fields keep their last loaded values.
     */
    fun onLogout() {
        mViewModel.userName.set("未登陆")
        mViewModel.expireTime.set("未登陆")
        LoginHelper.setLoggedIn(false)
        LoginHelper.setLoginInfo(null)
    }

    fun onPlaceholder() {}

    fun renew() {
        this@MeFragment.nav().safeNavigate {
            it.navigateAction(
                com.zalsaro.tuzi.R.id.action_mainFragement_to_webFragment,
                Bundle().apply {
                    putString("title", "续费")
                    putString("link", softweb?.webbuy)
                }
            )
        }
    }

    fun onShare() {
        // Shares webhome as plain text through a system chooser, and only when that link is
        // present.
        softweb?.webhome?.let {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, it)
            shareIntent.type = "text/plain"
            startActivity(Intent.createChooser(shareIntent, "分享到"))
        }
    }

    fun onNoop() {
    }
} companion object {
        /**
         * Assumes a non-null result, and non-null data on success. For example, a username of "a"
         * shows "用户名:a". On failure, both labels go back to the logged-out text and the error view
         * shows errorMsg.
         */
        private fun onUserInfoResult(fragment: MeFragment, result: UpdateUiState<UserinfoResponse>?) {
            if (result!!.isSuccess) {
                fragment.userInfo = result.data!!.userinfo
                fragment.softweb = result.data!!.softweb
                fragment.mViewModel.userName.set("用户名:" + result.data!!.userinfo.username)
                fragment.mViewModel.expireTime.set(result.data!!.userinfo.expiretime)
                fragment.loadService.showSuccess()
            } else {
                fragment.mViewModel.userName.set("未登陆")
                fragment.mViewModel.expireTime.set("未登陆")
                fragment.loadService.showLoadError(result.errorMsg)
            }
        }

        /**
         * A false event is ignored, so only true triggers loadUserInfo and its login check.
         */
        private fun onRefreshRequested(fragment: MeFragment, refresh: Boolean) {
            if (refresh) {
                fragment.loadUserInfo()
            }
        }
    }
}

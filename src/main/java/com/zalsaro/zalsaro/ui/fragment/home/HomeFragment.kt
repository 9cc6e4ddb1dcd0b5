/*
 * Runs the main VPN screen: a tap on the connect label calls connectVpn, which arms a 30-second
 * timeout, asks requestViewModel to authenticate and shows a connecting state. Observers in
 * observeData then react to answers: a server-node answer leads to a config request, and a config
 * answer is Base64-decoded and handed to startVpn, which calls VpnManager. VpnManager reports back
 * through onStateChange, which repaints the UI, fetches the IP once connected and decides on
 * retries. The fields vpnStatus and connecting are shared by the click handler, the state callback
 * and the timeout, and decide whether a tap connects or disconnects. The VpnManager and the
 * timeout callback live only as long as the view.
 */
package com.zalsaro.zalsaro.ui.fragment.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.kingja.loadsir.core.LoadService
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseFragment
import com.zalsaro.zalsaro.app.ext.VpnPermissionHelper
import com.zalsaro.zalsaro.app.ext.decodeBase64
import com.zalsaro.zalsaro.app.ext.formatDate
import com.zalsaro.zalsaro.app.ext.loadServiceInit
import com.zalsaro.zalsaro.app.ext.safeNavigate
import com.zalsaro.zalsaro.app.ext.showError
import com.zalsaro.zalsaro.app.ext.showLoadError
import com.zalsaro.zalsaro.app.ext.showLoading
import com.zalsaro.zalsaro.app.util.DeviceUuidFactory
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import com.zalsaro.zalsaro.data.model.bean.SoftwebBean
import com.zalsaro.zalsaro.databinding.FragmentHomeBinding
import com.zalsaro.zalsaro.viewmodel.request.RequestHomeViewModel
import com.zalsaro.zalsaro.viewmodel.state.HomeViewModel
import com.zalsaro.zalsaro.vpn.VpnManager
import de.blinkt.openvpn.core.ConnectionStatus
import java.util.Base64
import java.util.Date
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.navigateAction
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.util.logd

class HomeFragment : BaseFragment<HomeViewModel, FragmentHomeBinding>(), VpnManager.VpnStateListener {
    /** 点击事件内部类 */
    inner class ProxyClick {
        // 续费
        fun buy() {
            // Opens the web screen with the renewal link from the latest user info; until that
            // info arrives softwebBean is null and the link argument is null.
            nav().safeNavigate {
                it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_webFragment, Bundle().apply {
                    putString("title", "续费")
                    putString("link", softwebBean?.webbuy)
                })
            }

        }

        // 重新获取IP
        fun refresh() {
            refreshIp()

        }
        // 连接记录
        fun history() {
            nav().safeNavigate {
                it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_connecthistoryFragment)
            }
        }

        fun openWebLink(){
            // Does nothing until user info has supplied a link; the URL goes to whichever app
            // handles ACTION_VIEW.
            softwebBean?.webkflink?.let {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                startActivity(intent)
            }
        }
    }

    /**
     * Wraps the home_main layout to show loading and error states; it is assigned in initView, and
     * observeData and lazyLoadData touch it, so they throw if they run before initView.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * Only the connection timeout is posted on this handler, so each
     * removeCallbacksAndMessages(null) on it cancels that timeout.
     */
    private val handler = Handler()
    private var serverNode: ServerNode? = null
    /**
     * Becomes true only when VpnManager reports LEVEL_CONNECTED, marking a live session: a later
     * drop may then be retried, and a tap disconnects instead of connecting.
     */
    private var connecting = false

    // 重连次数限制
    private var reconnectAttempts = 0
    /**
     * Checked in two places: a RECONNECTING event that brings reconnectAttempts to 3 forces a
     * disconnect, and a drop seen with reconnectAttempts already at 3 shows the failure message
     * instead of retrying.
     */
    private val maxReconnectAttempts = 3
    private var reconnectCount = 0
    /**
     * 30000 ms, so an attempt that has not reached LEVEL_CONNECTED within 30 seconds is torn down
     * by onConnectTimeout.
     */
    private val delayMillis:Long = 30000
    /**
     * 链接信息改变监听
     */
    override fun onStateChange(state: ConnectionStatus?, message: String?) {
        // Only callbacks carrying a message repaint the UI and update vpnStatus; the state switch
        // below runs either way.
        if (message != null) {
            updateConnectUi(state, message)
            vpnStatus = state
            requireView().findViewById<TextView>(R.id.tv_vpn_raw_status).text = statusText(state)
        }

        when (state) {
            ConnectionStatus.LEVEL_CONNECTED -> {
                // The connection succeeded, so the pending 30-second timeout is cancelled.
                handler.removeCallbacksAndMessages(null)

                connecting = true
                reconnectCount = 0
                reconnectAttempts = 0

                // The IP request is made 800 ms after the connect event, inside the lifecycle
                // scope, so it is dropped if the fragment is destroyed first.
                lifecycleScope.launch {
                    mViewModel.ipStatus.set("正在获取IP中...")
                    delay(800)
                    // 获取IP
                    requestViewModel.getIp()
                }

              }

            ConnectionStatus.LEVEL_NOTCONNECTED -> {
                // Only a drop after a real connection is handled; a failure before LEVEL_CONNECTED
                // leaves connecting false and goes straight to the reset below.
                if (connecting) {
                    if (!LoginHelper.isAutoConnect()) {

                        if (reconnectAttempts >= maxReconnectAttempts) {
                            updateConnectUi(
                                ConnectionStatus.LEVEL_NOTCONNECTED,
                                "连接失败，请检查网络或选择其他服务器"
                            )
                            return
                        }

                        // A retry happens when timestamp mode is on, when retries are blocked, or
                        // when tryStartAutoConnect returns true; tryStartAutoConnect is called
                        // only if the first two are false, and if it also fails the code asks for
                        // VPN permission when one is pending, otherwise clears the pending state.
                        if (!LoginHelper.isTimestampEnabled() && !LoginHelper.isRetryBlocked() && !LoginHelper.tryStartAutoConnect()) {
                            if (connecting && LoginHelper.hasPendingPermission()) {
                                VpnPermissionHelper.requestPermission(context, false)
                            } else {
                                LoginHelper.clearPending()
                            }
                        } else {
                            reconnectCount++
                            reconnectAttempts++
                            "ReConnect attempt: $reconnectAttempts".logd()
                            // connectVpn proceeds only while vpnStatus is NOTCONNECTED, which
                            // updateConnectUi above set from this same event when it carried a
                            // message.
                            connectVpn()
                        }
                    }
                }
                // Cleared on every drop, so another drop before the next LEVEL_CONNECTED is not
                // retried.
                connecting = false
            }


            ConnectionStatus.LEVEL_RECONNECTING -> {
                if (connecting) {
                    // Counts reconnect events in a live session: counts 1 and 2 are tolerated, and
                    // at 3 the tunnel is disconnected and the count restarts at 0.
                    reconnectAttempts++
                    if (reconnectAttempts >= maxReconnectAttempts) {
                        "Reconnection attempts exceeded $maxReconnectAttempts, disconnecting".logd()
                        vpnManager?.disconnect()
                        reconnectAttempts = 0
                        return
                    }
                }
            }

            else -> {

            }
        }
    }

    private var selectedNode: ServerNode? = null

    /**
     * Gives the label shown in tv_vpn_raw_status; null and any unlisted state fall to the
     * unknown-state label.
     */
    fun statusText(status: ConnectionStatus?): String = when (status) {
        ConnectionStatus.LEVEL_CONNECTED -> "已连接"
        ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET -> "等待服务器回复"
        ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> "服务器已回复"
        ConnectionStatus.LEVEL_RECONNECTING -> "重新连接中"
        ConnectionStatus.LEVEL_AUTH_FAILED -> "认证失败"
        ConnectionStatus.LEVEL_NOTCONNECTED -> "未连接"
        ConnectionStatus.LEVEL_VPNPAUSED -> "VPN已暂停"
        ConnectionStatus.LEVEL_NONETWORK -> "无网络连接"
        ConnectionStatus.LEVEL_START -> "开始连接"
        ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT -> "等待用户输入"
        else -> "未知状态"
    }
    /** 当前VPN连接状态 **/
    private var vpnStatus: ConnectionStatus? = ConnectionStatus.LEVEL_NOTCONNECTED
    /**
     * Created in initView and released and nulled in onDestroyView, so every call goes through ?.
     * and is skipped while no manager exists.
     */
    private var vpnManager: VpnManager? = null
    /**
     * Filled from the user-info answer; supplies the two links that ProxyClick opens.
     */
    private var softwebBean: SoftwebBean? = null
    /** 请求数据的ViewModel */
    private val requestViewModel: RequestHomeViewModel by viewModels()

    /**
     * The answer arrives through the ipLiveData observer, which writes it into ipStatus.
     */
    fun refreshIp() {
        requestViewModel.getIp()
    }

    @SuppressLint("ResourceAsColor")
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        mDatabind.proxyClick = ProxyClick()

        // Created once per view (released in onDestroyView); the fragment registers itself as the state listener.
        if (vpnManager == null) {
            // Passing the fragment as listener routes every connection state into onStateChange.
            vpnManager = VpnManager().apply { setup(this@HomeFragment.context, this@HomeFragment) }
        }
        // The load view's retry action reloads user info when logged in; otherwise it calls
        // safeNavigate with an empty block.
        loadsir = loadServiceInit(requireView().findViewById<LinearLayout>(R.id.home_main)) {
            if (LoginHelper.isLoggedIn()) {
                loadsir.showLoading()
                // The !! assumes loginInfo holds a value whenever LoginHelper reports a login;
                // otherwise this throws.
                requestViewModel.requestUserinfo(appViewModel.loginInfo.value!!.username)
            } else {
                nav().safeNavigate {}
            }
        }

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)

        // 点击切换服务器
        requireView().findViewById<LinearLayout>(R.id.node).setOnClickListener {
            nav().safeNavigate {
                it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_nodeFragement)
            }
        }
        //点击搜索
        requireView().findViewById<EditText>(R.id.search_et_input).setOnClickListener {
            nav().safeNavigate {
                it.navigateAction(com.zalsaro.tuzi.R.id.action_mainFragement_to_searchFragment)
            }
        }

        // 连接
        requireView().findViewById<ImageView>(R.id.bg_connect_on).run {
            // The listener is set on the status_connect label, not on the bg_connect_on image that
            // run receives.
            requireView().findViewById<TextView>(R.id.status_connect).setOnClickListener {
                // 未登录时
                if (!LoginHelper.isLoggedIn()) {
                    this@HomeFragment.nav().safeNavigate {}
                    return@setOnClickListener
                }


                // 点击连接、如果当前已连接或重连中，则断开
                if (connecting || vpnStatus == ConnectionStatus.LEVEL_RECONNECTING || vpnStatus == ConnectionStatus.LEVEL_CONNECTED) {
                    stopVpn()
                    return@setOnClickListener
                }

                // Clears the manual-stop flag that stopVpn sets before a new attempt begins.
                LoginHelper.setUserStopped(false) // 重置 stopped 标志
                connectVpn()
            }
        }
    }

    private fun startVpn(openvpnconfig: String, id: Int) {
        // An empty config is reported to the user and resets the UI instead of reaching
        // VpnManager.
        if (openvpnconfig.isEmpty()) {
            ToastUtils.showShort("没有获取服务器配置")
            updateConnectUi(ConnectionStatus.LEVEL_NOTCONNECTED, "没有获取服务器配置")
            return
        }

        // 清除用户手动断开标志
        LoginHelper.setUserStopped(false)
        val localPort = LoginHelper.getPort()
        val androidId = DeviceUuidFactory.getInstance(context).deviceUuid.toString()
        // 服务器ID_设备ID_android_用户名
        val vpnUsername = id.toString() + "_" + androidId + "_android_" + appViewModel.loginInfo.value!!.username
        try {
            // The two calls differ only in the third argument: null normally, or the current time
            // from formatDate when timestamp mode is on.
            if(!LoginHelper.isTimestampEnabled()){
                vpnManager?.connect(openvpnconfig, "tt", null, vpnUsername, appViewModel.loginInfo.value!!.password, localPort.toString())
            }else{
                vpnManager?.connect(
                    openvpnconfig,
                    "tt",
                     formatDate(Date()),
                    vpnUsername,
                    appViewModel.loginInfo.value!!.password, localPort.toString()
                )
            }

        } catch (e: Exception) {
            // Only exceptions thrown by connect itself land here; states reported later arrive
            // through onStateChange.
            e.printStackTrace()
           "VPN连接失败: ${e.message}".logd()
            updateConnectUi(ConnectionStatus.LEVEL_NOTCONNECTED, "连接失败")
        }
    }

    private fun stopVpn() {
        // Both labels show a waiting text until VpnManager reports the disconnect through
        // onStateChange.
        requireView().findViewById<TextView>(R.id.status_connect).text = "等待断开中."

        requireView().findViewById<TextView>(R.id.tv_vpn_raw_status).text = "等待断开中."

        // The stop is marked as user-initiated, and vpnStatus and connecting are reset at once so
        // the next tap starts fresh without waiting for the callback.
        LoginHelper.setUserStopped(true)
        vpnManager?.disconnect()
        vpnStatus = ConnectionStatus.LEVEL_NOTCONNECTED
        connecting = false
    }

    private fun refreshServerTitle() {
        // Called only from the selectedNode observer right after a non-null node is stored, which
        // keeps the !! from failing.
        requireView().findViewById<TextView>(R.id.server_titile)
            .text = serverNode!!.title
    }

    private fun connectVpn() {
        // Retries and repeated taps are ignored while a tunnel is up or reconnecting.
        if (vpnStatus == ConnectionStatus.LEVEL_RECONNECTING
            || vpnStatus == ConnectionStatus.LEVEL_CONNECTED
        ) {
            "VPN already connected or reconnecting. Skipping connection attempt.".logd()
            return
        }
        // Any other state, such as a pending attempt or an auth failure, makes this call do
        // nothing.
        if (vpnStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            // 启动连接超时检测
            if (serverNode != null) {
                // 防止多个连接重入
                handler.removeCallbacksAndMessages(null)
               // The timeout is armed only after a node has been chosen through sharedViewModel.
               handler.postDelayed({ onConnectTimeout(this) }, delayMillis)
                // 如果未开启自动连接，则尝试开启
                if (!LoginHelper.isAutoConnect()) {
                    LoginHelper.tryStartAutoConnect()
                }
            }

            // 启动鉴权连接
            requestViewModel.authenticate(appViewModel.loginInfo.value!!.username)
            // vpnStatus leaves NOTCONNECTED here, so a second call before any result returns
            // early.
            updateConnectUi(
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, "正在验证...."
            )
        }
    }

    /**
     * Stores state as vpnStatus, then sets the button label, the raw status line and which connect
     * image shows.
     */
    fun updateConnectUi(
        state: ConnectionStatus?, message: String = ""
    ) {
        vpnStatus = state

        val status = when (state) {
            ConnectionStatus.LEVEL_CONNECTED -> "点击断开"
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, ConnectionStatus.LEVEL_RECONNECTING -> "连接中..."
            ConnectionStatus.LEVEL_AUTH_FAILED -> "连接失败"
            else -> "点击开始连接"
        }

        // The message replaces the button label only for auth failure; for example a timeout
        // message with NOTCONNECTED leaves the label at the start-connection text and appears only
        // in the raw status line.
        requireView().findViewById<TextView>(R.id.status_connect).text =
            if (message.isNotEmpty() && state == ConnectionStatus.LEVEL_AUTH_FAILED) message else status

        // An empty message keeps the raw status line as it was, such as the text from statusText.
        if (message.isNotEmpty()) {
           requireView().findViewById<TextView>(R.id.tv_vpn_raw_status).text = message
        }
        val connectImage = requireView().findViewById<ImageView>(R.id.bg_connect_on)
        // Exactly one image shows: bg_connect_tow when connected, bg_connect_on otherwise.
        if (state == ConnectionStatus.LEVEL_CONNECTED) {
            connectImage.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.bg_connect_tow).visibility = View.VISIBLE
        } else {
            connectImage.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.bg_connect_tow).visibility = View.GONE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun observeData() {
        // Success publishes user info to appViewModel, stores the links, shows content and pushes
        // the timestamp setting to sharedViewModel; failure shows the error in the load view.
        requestViewModel.userinfoLiveData.observe(viewLifecycleOwner) {
            if (it.isSuccess) {
                appViewModel.userinfoLiveData.value = it.data
                softwebBean = it.data?.softweb
                loadsir.showSuccess()

                sharedViewModel.useTimestampLiveData.value = LoginHelper.isTimestampEnabled()


            }
            else {
                loadsir.showLoadError(it.errorMsg)
             }
        }
        /** 服务器配置  **/
        // An answer already held when the view is rebuilt was acted on before; only new answers act.
        val handledNode = requestViewModel.serverNodeLiveData.value
        // LiveData hands its held value to a new observer at once; the === check skips only that
        // same object, so a new result, even an equal one, still acts.
        requestViewModel.serverNodeLiveData.observe(viewLifecycleOwner) { resultState ->
            if (resultState === handledNode) return@observe
            parseState(resultState, {

                // Without a node chosen by the user, the node from the answer is used; otherwise
                // the chosen node's id is requested, and a null id ends the callback.
                if (sharedViewModel.selectedNodeLiveData.value == null) {
                    selectedNode = it.servernode
                    requestViewModel.connectVpn(it.servernode.id)

                } else {
                    requestViewModel.connectVpn(sharedViewModel.selectedNodeLiveData.value?.id ?: return@parseState)
                }
            }, {
                updateConnectUi(ConnectionStatus.LEVEL_NOTCONNECTED)
                // Code 412 shows the error with a button opening the renewal page; other errors
                // show the plain message.
                if (it.errCode == 412) {
                    showError(it.errorMsg, proxyOrderButtonListener = {
                        ProxyClick().buy()
                    })
                } else {
                    showError(it.errorMsg)
                }

            })
        }

        /** 链接服务器配置  **/
        val handledConfig = requestViewModel.vpnLiveData.value
        requestViewModel.vpnLiveData.observe(viewLifecycleOwner) { resultState ->
            if (resultState === handledConfig) return@observe
            if (resultState.isSuccess) {
               "openvpnconfigResponse".logd()
                // java.util.Base64 exists from API 26, so older devices use the decodeBase64
                // helper; both give the config as text.
                val openvpnconfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Base64.getDecoder().decode(resultState.data as String).toString(charset = Charsets.UTF_8)
                } else decodeBase64(resultState.data as String)

                // An empty decoded config is dropped here without any UI change.
                if (openvpnconfig.isNotEmpty()) {
                    // serverId from the result becomes the first part of the VPN username.
                    startVpn(openvpnconfig, resultState.serverId)
                }
            } else {
                // A failed config request returns the connect UI to not connected.
                updateConnectUi(ConnectionStatus.LEVEL_NOTCONNECTED)
            }

        }
        //记录选择节点
        sharedViewModel.selectedNodeLiveData.observe(viewLifecycleOwner) {
            // Null values are ignored, so the last chosen node stays in serverNode.
            if (it != null) {
                serverNode = it
                refreshServerTitle()
            }

        }
        //获取ip
        requestViewModel.ipLiveData.observe(viewLifecycleOwner) {

            // A failed lookup shows a timeout text inviting a tap, which calls refresh.
            mViewModel.ipStatus.set(if (it.isSuccess) it.data else "超时,点击重新获取")
        }
        // 刷新
        sharedViewModel.refreshLiveData.observe(viewLifecycleOwner) {
            // Only a true value reloads user info.
            if (it) {
                lazyLoadData()
            }

        }
    }


    override fun getLayoutId() = com.zalsaro.tuzi.R.layout.fragment_home

    override fun lazyLoadData() {
        if (LoginHelper.isLoggedIn()) {
            loadsir.showLoading()
            requestViewModel.requestUserinfo(appViewModel.loginInfo.value!!.username)
        } else {
            // 未登录时延迟处理
            Handler().postDelayed({
                nav().safeNavigate {}
            }, 2000)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release and null together let the next view build a new manager in initView.
        vpnManager?.release()
        vpnManager = null
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    // 连接超时处理
    private fun onConnectTimeout(fragment: HomeFragment) {
        // Runs on `handler` 30 s after connectVpn; onDestroyView clears it so it cannot fire on a
        // fragment without its view.
        if (fragment.vpnStatus != ConnectionStatus.LEVEL_CONNECTED) {
            // stopVpn also sets the user-stopped flag, so a timeout is treated like a manual
            // disconnect.
            fragment.stopVpn()
            fragment.updateConnectUi(ConnectionStatus.LEVEL_NOTCONNECTED, "连接超时")
        }
    }
}

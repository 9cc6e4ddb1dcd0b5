/*
 * Hosts the main navigation graph and asks Bugly Beta for an upgrade check when the view is set
 * up. Back presses navigate up inside host_fragment until mainFragement is reached. From there, a
 * second press within 2000 ms of the previous one finishes the activity. lastBackPressTime carries
 * that timestamp between presses.
 */
package com.zalsaro.zalsaro.ui.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.tencent.bugly.beta.Beta
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.base.BaseActivity
import com.zalsaro.zalsaro.databinding.ActivityMainBinding
import com.zalsaro.zalsaro.viewmodel.state.MainViewModel

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    override fun getLayoutId() = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // 检查是否有新的应用升级版本可供选择
        Beta.checkUpgrade(false, true)
        // 添加回调以处理返回键按钮
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            /**
             * 处理返回键的点击事件
             */
            override fun handleOnBackPressed() {
                val navController = Navigation.findNavController(this@MainActivity, R.id.host_fragment)
                // 如果当前目的地不是对应的 Fragment，则返回到上一个 Fragment
                if (navController.currentDestination != null && navController.currentDestination!!.id != R.id.mainFragement) {
                    navController.navigateUp()
                    // Returning here keeps navigate-up presses from counting toward the exit
                    // double press.
                    return
                }
                // Example: a first press at t=3500 is more than 2000 past 0, so it shows the toast
                // and stores 3500. A press at t=5000 differs by 1500 and finishes. A press at
                // t=6000 would toast again and reset the window.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.showShort("再按一次退出程序")
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
        })
    }

    override fun initData() {
    }

    /**
     * 上一次按下返回键的时间戳
     */
    var lastBackPressTime: Long = 0

    /**
     * 在活动被销毁时调用此方法
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}

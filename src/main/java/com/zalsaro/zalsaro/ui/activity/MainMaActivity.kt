/*
 * Second navigation host with the same back handling as the main screen, but without the upgrade
 * check. Back navigates up until mainFragement is reached. There, the first press shows a toast
 * and a second press within 2000 ms finishes the activity.
 */
package com.zalsaro.zalsaro.ui.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import com.blankj.utilcode.util.ToastUtils
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.base.BaseActivity
import com.zalsaro.zalsaro.databinding.ActivityMainmaBinding
import com.zalsaro.zalsaro.viewmodel.state.MainViewModel

class MainMaActivity : BaseActivity<MainViewModel, ActivityMainmaBinding>() {


    override fun getLayoutId() = R.layout.activity_mainma

    override fun initView(savedInstanceState: Bundle?) {
        // 添加回调以处理返回键按钮
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            /**
             * 处理返回键的点击事件
             */
            override fun handleOnBackPressed() {
                val navController = Navigation.findNavController(this@MainMaActivity, R.id.host_fragment)
                // 如果当前目的地不是对应的 Fragment，则返回到上一个 Fragment
                if (navController.currentDestination != null && navController.currentDestination!!.id != R.id.mainFragement) {
                    navController.navigateUp()
                    // Without this return, a press that went back a screen would also start the
                    // exit timer.
                    return
                }
                // Since lastBackPressTime starts at 0, the first press at the root always takes
                // the toast branch. The activity only finishes when the gap is 2000 ms or less.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.showShort("再按一次退出程序")
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * 上一次按下返回键的时间戳
     */
    var lastBackPressTime: Long = 0
}

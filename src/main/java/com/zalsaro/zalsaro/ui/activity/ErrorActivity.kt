/*
 * Crash screen started by CustomActivityOnCrash, which reads the crash config and the stack trace
 * from its launching intent. The restart button relaunches the app with that config. The
 * send-error button shows the trace in a dialog. On confirm, it copies the trace to the clipboard
 * and then tries to open a QQ chat. Both buttons use clickNoRepeat for their taps.
 */
package com.zalsaro.zalsaro.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.blankj.utilcode.util.ToastUtils
import com.zalsaro.zalsaro.R
import com.zalsaro.zalsaro.app.base.BaseActivity
import com.zalsaro.zalsaro.app.ext.showMessage
import com.zalsaro.zalsaro.databinding.ActivityErrorBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.util.clipboardManager
import me.hgj.jetpackmvvm.ext.view.clickNoRepeat

class ErrorActivity: BaseActivity<BaseViewModel, ActivityErrorBinding>() {
    override fun getLayoutId() = com.zalsaro.tuzi.R.layout.activity_error

    override fun initView(savedInstanceState: Bundle?) {
        // 根据传入的Intent获取配置信息
        val config = CustomActivityOnCrash.getConfigFromIntent(intent)

        // 获取重启按钮控件
        val restartButton = findViewById<Button>(R.id.errorRestart)
        restartButton.clickNoRepeat {
            // 如果config不为空，则重新启动自身
            if (config != null) {
                CustomActivityOnCrash.restartApplication(this@ErrorActivity, config)
            }
        }
        // 获取发送错误按钮控件
        val sendErrorButton = findViewById<Button>(R.id.errorSendError)
        sendErrorButton.clickNoRepeat {
            // 获取错误信息字符串
            val errorString: String? = CustomActivityOnCrash.getStackTraceFromIntent(intent)
            // 如果错误信息字符串不为空，则弹出对话框，确定后复制错误日志并打开QQ会话
            if (errorString != null) {
                showMessage(
                    errorString,
                    "发现有Bug请联系客服",
                    "确定",
                    {
                        // 将错误信息复制到剪贴板
                        val clipData = ClipData.newPlainText("errorLog", errorString)
                        // If clipboardManager is null, the copy is skipped without any error, and
                        // the toast still follows.
                        val clipboard: ClipboardManager? = clipboardManager
                        clipboard?.setPrimaryClip(clipData)
                        ToastUtils.showShort("已复制错误日志")

                        // 尝试打开QQ会话
                        try {
                            // Only an app that handles the mqqwpa scheme can open this URI. If
                            // none is installed, startActivity throws, and the catch shows an
                            // install hint so this error screen does not crash.
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")))
                        } catch (e: Exception) {
                            ToastUtils.showShort("请先安装QQ")
                        }
                    },
                    "取消"
                )
            }
        }
    }
}

/*
 * Helpers the screens share: message and error dialogs, navigation that requires login, base64 and
 * date text, and asking for the VPN permission. Every dialog helper ends in Activity.showMessage.
 * The login check and the permission flag both go through the preferences kept by LoginHelper.
 */
package com.zalsaro.zalsaro.app.ext

import android.app.Activity
import android.content.Context
import android.net.VpnService
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import com.blankj.utilcode.util.ToastUtils
import com.zalsaro.tuzi.R
import com.zalsaro.zalsaro.app.util.LoginHelper
import me.hgj.jetpackmvvm.ext.navigateAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A dialog with a message, a confirm button and, when its text is given, a cancel button. */
fun Activity.showMessage(
    message: String,
    title: String = "温馨提示",
    positiveButtonText: String = "确定",
    positiveAction: () -> Unit = {},
    negativeButtonText: String = "",
    negativeAction: () -> Unit = {}
) {
    // The cancel button is added only for non-empty text, so the default empty string gives a
    // one-button dialog. Because the dialog is cancelable, back or a tap outside closes it without
    // running either action.
    AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(true)
        .setPositiveButton(positiveButtonText) { _, _ -> positiveAction() }
        .apply { if (negativeButtonText.isNotEmpty()) setNegativeButton(negativeButtonText) { _, _ -> negativeAction() } }
        .show()
}

fun Fragment.showMessage(
    message: String,
    title: String = "温馨提示",
    positiveButtonText: String = "确定",
    positiveAction: () -> Unit = {},
    negativeButtonText: String = "",
    negativeAction: () -> Unit = {}
) {
    // With no host activity, as when the fragment is detached, nothing is shown.
    activity?.showMessage(message, title, positiveButtonText, positiveAction, negativeButtonText, negativeAction)
}

/** An error dialog; with [proxyOrderButtonListener] it also offers to buy (renew). */
fun Fragment.showError(message: String, proxyOrderButtonListener: (() -> Unit)? = null) {
    if (proxyOrderButtonListener == null) {
        showMessage(message, "错误")
    } else {
        // The confirm button becomes the buy button that runs the listener, and the cancel button
        // just closes the dialog.
        showMessage(message, "错误", "去购买", proxyOrderButtonListener, "取消")
    }
}

/** Runs [action] for a logged-in user; anyone else is sent to the login screen. */
fun NavController.safeNavigate(action: (NavController) -> Unit) {
    if (LoginHelper.isLoggedIn()) {
        action(this)
    } else {
        // For a user who is not logged in, action is dropped rather than queued, and the login
        // screen opens instead.
        navigateAction(R.id.action_to_loginFragment)
    }
}

/**
 * Decodes with Base64.DEFAULT, which accepts line breaks, and reads the bytes as UTF-8;
 * Base64.decode throws IllegalArgumentException on malformed input.
 */
fun decodeBase64(text: String): String = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)

/**
 * Builds a new SimpleDateFormat on each call; the pattern gives zero-padded fields and a 24-hour
 * clock.
 */
fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)

object VpnPermissionHelper {
    /**
     * Asks the system for the VPN permission when it is not granted yet and remembers that the
     * answer is pending; a granted permission clears the pending mark.
     */
    fun requestPermission(context: Context?, showTip: Boolean) {
        // Launching the system dialog needs an Activity; any other context, or null, returns
        // without doing anything.
        val activity = context as? Activity ?: return
        // VpnService.prepare returns null when this app already holds the VPN permission,
        // otherwise the intent for the consent dialog.
        val intent = VpnService.prepare(activity)
        if (intent == null) {
            LoginHelper.clearPending()
            return
        }
        if (showTip) ToastUtils.showShort("请允许建立VPN连接")
        // Set before the dialog is launched, so the flag is already pending when the answer comes
        // back to the activity's onActivityResult with request code 0.
        LoginHelper.setPendingPermission(true)
        activity.startActivityForResult(intent, 0)
    }
}

// Stand-in for JetpackMvvm's util extensions (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.ext.util

import android.content.ClipboardManager
import android.content.Context
import android.util.Log

val Context.clipboardManager: ClipboardManager?
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

/** Writes this text to the debug log. */
fun String.logd(tag: String = "JetpackMvvm") {
    Log.d(tag, this)
}

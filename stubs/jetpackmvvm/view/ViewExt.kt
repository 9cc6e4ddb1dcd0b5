// Stand-in for JetpackMvvm's view extensions (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.ext.view

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second click within [interval] ms. */
fun View.clickNoRepeat(interval: Long = 500, action: (view: View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.uptimeMillis()
        if (last == 0L || now - last >= interval) {
            last = now
            action(it)
        }
    }
}

// Stand-in for LoadSir (com.kingja.loadsir), which the Maven registry does not serve; written for this app.
package com.kingja.loadsir.callback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** One page state (loading, error, empty...). Instances are prototypes: each LoadLayout inflates its own view. */
abstract class Callback {
    /** Layout resource shown for this state. */
    protected abstract fun onCreateView(): Int

    /** Inflates a fresh root view of this state for [parent], without attaching it. */
    internal fun inflateRootView(context: Context, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(onCreateView(), parent, false)

    fun interface OnReloadListener {
        fun onReload(v: View)
    }
}

/** The state in which the registered target view itself is shown; it has no layout of its own. */
class SuccessCallback : Callback() {
    override fun onCreateView(): Int = 0
}

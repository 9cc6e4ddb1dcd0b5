// Stand-in for LoadSir (com.kingja.loadsir), which the Maven registry does not serve; written for this app.
package com.kingja.loadsir.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback

fun interface Transport {
    fun order(context: Context, view: View)
}

class LoadSir private constructor(builder: Builder) {
    private val callbacks: Map<Class<out Callback>, Callback> = LinkedHashMap(builder.callbacks)
    private val defaultCallback: Class<out Callback>? = builder.defaultCallback

    class Builder internal constructor() {
        internal val callbacks = LinkedHashMap<Class<out Callback>, Callback>()
        internal var defaultCallback: Class<out Callback>? = null

        fun addCallback(cb: Callback): Builder = apply { callbacks[cb.javaClass] = cb }

        fun setDefaultCallback(cls: Class<out Callback>): Builder = apply { defaultCallback = cls }

        /** Makes a LoadSir from this builder the one [getDefault] returns. */
        fun commit() {
            default = LoadSir(this)
        }
    }

    /** Wraps [target] (a View) in a LoadLayout that takes its place in the parent. */
    fun register(target: Any, onReloadListener: Callback.OnReloadListener): LoadService<Any> {
        // Anything but a View throws here, while LoadSir itself also takes an Activity and wraps
        // its content view.
        val view = target as? View
            ?: throw IllegalArgumentException("LoadSir can register only a View, got ${target.javaClass.name}")
        val parent = view.parent as? ViewGroup
        val index = parent?.indexOfChild(view) ?: -1
        val params = view.layoutParams
        parent?.removeView(view)
        val layout = LoadLayout(view.context, view, callbacks, onReloadListener)
        if (parent != null) {
            if (params != null) parent.addView(layout, index, params) else parent.addView(layout, index)
        }
        layout.show(defaultCallback ?: SuccessCallback::class.java)
        return LoadService(layout)
    }

    companion object {
        @Volatile
        private var default: LoadSir? = null

        @JvmStatic
        fun getDefault(): LoadSir = default ?: synchronized(this) {
            default ?: LoadSir(Builder()).also { default = it }
        }

        @JvmStatic
        fun beginBuilder(): Builder = Builder()
    }
}

class LoadService<T> internal constructor(private val loadLayout: LoadLayout) {
    fun showSuccess() = loadLayout.show(SuccessCallback::class.java)

    fun showCallback(callback: Class<out Callback>) = loadLayout.show(callback)

    /** Runs [transport] on the view of [callback] (created now if needed), e.g. to change its text. */
    fun setCallBack(callback: Class<out Callback>, transport: Transport): LoadService<T> {
        transport.order(loadLayout.context, loadLayout.viewOf(callback))
        return this
    }
}

/** Holds the target and, created on first use, one view per state; exactly one of them is visible. */
internal class LoadLayout(
    context: Context,
    private val target: View,
    private val callbacks: Map<Class<out Callback>, Callback>,
    private val listener: Callback.OnReloadListener,
) : FrameLayout(context) {
    private val stateViews = HashMap<Class<out Callback>, View>()

    init {
        addView(target, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun viewOf(cls: Class<out Callback>): View {
        if (cls == SuccessCallback::class.java) return target
        return stateViews.getOrPut(cls) {
            val callback = callbacks[cls]
                ?: throw IllegalArgumentException("${cls.name} was not added with LoadSir.Builder.addCallback")
            callback.inflateRootView(context, this).also { view ->
                view.visibility = GONE
                view.setOnClickListener { listener.onReload(it) }
                addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
    }

    fun show(cls: Class<out Callback>) {
        val shown = viewOf(cls)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (child === shown) VISIBLE else GONE
        }
    }
}

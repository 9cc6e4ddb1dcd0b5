// Stand-in for JetpackMvvm's data-binding holders (not served by the registry), written for this app:
// no data-binding runtime runs here, so the hand-written bindings subscribe to these fields.
package me.hgj.jetpackmvvm.callback.databind

/** A text field that never holds null; bindings listen to its changes. */
open class StringObservableField(value: String = "") {
    private var value: String = value
    private val callbacks = mutableListOf<(String) -> Unit>()

    fun get(): String = value

    fun set(value: String?) {
        val text = value ?: ""
        if (text == this.value) return
        this.value = text
        callbacks.toList().forEach { it(text) }
    }

    /** Calls [callback] with the current text and with every later change. */
    fun observe(callback: (String) -> Unit) {
        callbacks.add(callback)
        callback(value)
    }
}

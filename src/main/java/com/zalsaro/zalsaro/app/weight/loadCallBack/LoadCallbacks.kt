/*
 * Supplies the layouts for the three status pages that App registers with LoadSir and that
 * CustomViewExt switches between; each callback only names its layout resource.
 */
package com.zalsaro.zalsaro.app.weight.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.zalsaro.tuzi.R

/** The pages LoadSir lays over a screen while it loads, fails or has nothing to show. */
class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_loading
}

class ErrorCallback : Callback() {
    /**
     * layout_error must contain R.id.error_text, which showLoadError fills in.
     */
    override fun onCreateView(): Int = R.layout.layout_error
}

class EmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_empty
}

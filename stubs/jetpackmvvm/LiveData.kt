// Stand-in for JetpackMvvm's typed LiveData (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.callback.livedata

import androidx.lifecycle.MutableLiveData

/** LiveData of a text that reads as "" when unset. */
class StringLiveData : MutableLiveData<String>() {
    override fun getValue(): String = super.getValue() ?: ""
}

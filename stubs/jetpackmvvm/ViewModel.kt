// Stand-in for JetpackMvvm (not served by the registry), written for this app.
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel

/** Base of every view model; requests run in its viewModelScope (see ext.request). */
open class BaseViewModel : ViewModel()

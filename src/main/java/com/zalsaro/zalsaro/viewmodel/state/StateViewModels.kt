/*
 * View models shared across screens, plus one view model per screen. AppViewModel and
 * EventViewModel hold app-wide LiveData that any screen can write and observe, such as the node
 * picked for Home. The per-screen classes hold only small bits of bound state: text fields, switch
 * states and a row list with its change signal. Several classes hold nothing and only provide a
 * view model type.
 */
package com.zalsaro.zalsaro.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.zalsaro.zalsaro.app.util.LoginHelper
import com.zalsaro.zalsaro.data.model.bean.LoginInfo
import com.zalsaro.zalsaro.data.model.bean.ServerNode
import com.zalsaro.zalsaro.data.model.bean.UserinfoResponse
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.databind.StringObservableField
import me.hgj.jetpackmvvm.callback.livedata.StringLiveData

/** App-wide: the logged-in user (from the stored login at start) and the user's info. */
class AppViewModel : BaseViewModel() {
    /**
     * The value is read from LoginHelper only once, when the view model is built; later writes to
     * the stored login do not reach it unless they are set here as well.
     */
    val loginInfo = MutableLiveData<LoginInfo?>(LoginHelper.getLoginInfo())
    val userinfoLiveData = MutableLiveData<UserinfoResponse?>()
}

/** App-wide events: the node picked for Home, refresh after login, the timestamp mode. */
class EventViewModel : BaseViewModel() {
    val selectedNodeLiveData = MutableLiveData<ServerNode?>()
    val refreshLiveData = MutableLiveData<Boolean>()
    val useTimestampLiveData = MutableLiveData<Boolean>()
}

/**
 * These hold no state; each gives a screen a view model type for BaseFragment's first type
 * argument.
 */
class MainViewModel : BaseViewModel()

class MainFViewModel : BaseViewModel()

class DropViewModel : BaseViewModel()

class NodeViewModel : BaseViewModel()

class NodeListHistoryViewModel : BaseViewModel()

class LoginViewModel : BaseViewModel() {
    /**
     * Both fields bind to the login form: username is LiveData and password is an observable
     * field.
     */
    val username = StringLiveData()
    val password = StringObservableField()
}

class HomeViewModel : BaseViewModel() {
    val ipStatus = StringObservableField("点击获取IP")
}

class MeViewModel : BaseViewModel() {
    /**
     * Both fields start with the logged-out placeholder, which is the same text the Me page shows
     * again after logout.
     */
    val userName = StringObservableField("未登陆")
    val expireTime = StringObservableField("未登陆")
    val autoSwitchEnabled = MutableLiveData<Boolean>()
}

class NodeChildViewModel : BaseViewModel() {
    /** A row to redraw, or a negative value for the whole list. */
    val indexChanged = MutableLiveData<Int>()
    /**
     * This is a plain list rather than LiveData, so changes to it reach the screen only when
     * indexChanged is set.
     */
    var nodes = ArrayList<ServerNode>()
}

/** Shared by the search screen and its results: the key and the trigger to search with it. */
class SearchViewModel : BaseViewModel() {
    val searchKey = MutableLiveData<String>()
    val searchTrigger = MutableLiveData<Boolean>()
}

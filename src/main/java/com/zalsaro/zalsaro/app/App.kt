/*
 * Sets up process-wide state when the app starts. onCreate stores the application both as instance
 * and as the library's appContext. It then creates the two shared view models from the
 * application's own ViewModelStore, so they live as long as the process and every screen reaches
 * the same objects through the companion. Next it registers LoadSir's loading, error and empty
 * pages, with success as the default, and installs the crash handler that shows ErrorActivity and
 * restarts into MainActivity. The companion fields are lateinit, so reading them before onCreate
 * has run throws.
 */
package com.zalsaro.zalsaro.app

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.blankj.utilcode.util.Utils
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.zalsaro.zalsaro.app.weight.loadCallBack.EmptyCallback
import com.zalsaro.zalsaro.app.weight.loadCallBack.ErrorCallback
import com.zalsaro.zalsaro.app.weight.loadCallBack.LoadingCallback
import com.zalsaro.zalsaro.ui.activity.ErrorActivity
import com.zalsaro.zalsaro.ui.activity.MainActivity
import com.zalsaro.zalsaro.viewmodel.state.AppViewModel
import com.zalsaro.zalsaro.viewmodel.state.EventViewModel
import me.hgj.jetpackmvvm.base.appContext

class App : Application(), ViewModelStoreOwner {
    companion object {
        lateinit var instance: App
        /** The logged-in user, shared by every screen. */
        lateinit var appViewModel: AppViewModel
        /** Events between screens: the picked node, refresh after login. */
        lateinit var sharedViewModel: EventViewModel
    }

    /**
     * Owned by the application and never cleared, so view models obtained from it outlive every
     * activity and fragment.
     */
    private val appViewModelStore = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = this
        // Library manifests are not merged here, so what they would start by themselves starts here.
        Utils.init(this)
        // NewInstanceFactory calls each class's no-argument constructor, and the provider returns
        // the same instance for a class on every later request to this store.
        val provider = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
        appViewModel = provider[AppViewModel::class.java]
        sharedViewModel = provider[EventViewModel::class.java]
        // Must be committed before any screen calls LoadSir.getDefault(), as loadServiceInit does;
        // a status page that is shown later must be one of the callbacks added here.
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .addCallback(EmptyCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()
        CaocConfig.Builder.create()
            .errorActivity(ErrorActivity::class.java)
            .restartActivity(MainActivity::class.java)
            .apply()
        CustomActivityOnCrash.install(this)
    }
}

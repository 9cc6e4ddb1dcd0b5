// Stand-in for JetpackMvvm (me.hgj.jetpackmvvm, not served by the registry), written for this app:
// the app-wide context that the app's view models and helpers use.
package me.hgj.jetpackmvvm.base

import android.app.Application

/** The application context; the app sets it when it starts. */
lateinit var appContext: Application

// Stand-in for JetpackMvvm (me.hgj.jetpackmvvm, not served by the registry), written for this app:
// the base view model, the app context and the data-binding holders that the app uses.
package me.hgj.jetpackmvvm.base

import android.app.Application

/** The application context; the app sets it when it starts. */
lateinit var appContext: Application

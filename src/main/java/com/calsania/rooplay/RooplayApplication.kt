/*
 * Initializes the shared AppContainer with the application context and resources when the
 * Application is created, before any activity starts.
 */
package com.calsania.rooplay

import android.app.Application
import android.util.Log
import com.calsania.rooplay.core.AppContainer

class RooplayApplication : Application() {

    companion object {
        internal const val TAG = "RooplayInit"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "RooplayApplication.onCreate, calling AppContainer.Init")
        AppContainer.get().Init(applicationContext, resources)
    }
}

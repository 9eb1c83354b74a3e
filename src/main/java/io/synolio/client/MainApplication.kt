/*
 * Starts Koin with the application context, which the shared module needs to build the settings
 * store, before any activity asks for a dependency.
 */
package io.synolio.client

import android.app.Application
import io.synolio.client.di.initKoin
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Koin's context outlives an Application where a host (such as Robolectric) makes several.
        if (GlobalContext.getOrNull() == null) {
            initKoin(emptyArray()) { androidContext(this@MainApplication) }
        }
    }
}

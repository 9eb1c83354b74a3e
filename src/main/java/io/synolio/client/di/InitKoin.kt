/*
 * Starts global Koin with shared, WebRTC and caller-given modules, applying optional configuration
 * first.
 */
package io.synolio.client.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Initialize Koin with platform-specific modules
 */
fun initKoin(
    platformModules: Array<Module>,
    config: (KoinApplication.() -> Unit)? = null
) {
    startKoin {
        // A null config is skipped; otherwise it runs before modules register.
        config?.invoke(this)
        modules(sharedModule, webrtcModule, *platformModules)
    }
}

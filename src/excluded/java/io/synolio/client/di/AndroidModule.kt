/*
 * Registers Android singletons in Koin, built from the Android context set at startup.
 */
package io.synolio.client.di

import io.synolio.client.auto.AutoLibrary
import io.synolio.client.player.PlatformContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Android-specific Koin module
 */
fun androidModule(): Module = module {
    single { PlatformContext(androidContext()) }
    // get() resolves the remaining argument from Koin.
    single { AutoLibrary(androidContext(), get()) }
}

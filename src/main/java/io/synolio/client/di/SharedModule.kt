/*
 * Declares what Koin builds: one shared HTTP client with WebSocket support, one settings store,
 * one ServiceClient and one MainDataSource, each created once and reused, plus the view models,
 * created per owner.
 */
package io.synolio.client.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.MainDataSource
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel
import io.synolio.client.ui.compose.details.ItemDetailsViewModel
import io.synolio.client.ui.compose.home.HomeScreenViewModel
import io.synolio.client.ui.compose.library.LibraryViewModel
import io.synolio.client.ui.compose.search.SearchViewModel
import io.synolio.client.ui.compose.settings.SettingsViewModel
import io.synolio.client.ui.theme.ThemeViewModel
import io.synolio.client.utils.myJson
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val sharedModule = module {
    single {
        HttpClient(CIO) {
            install(WebSockets) {
                // WebSocket frames are converted with the app's own JSON settings, the same myJson
                // the client parses with.
                contentConverter = KotlinxWebsocketSerializationConverter(myJson)
            }
        }
    }
    single { SettingsRepository(androidContext()) }
    // ServiceClient and MainDataSource get their arguments by type from the singles above, so
    // every screen shares one connection.
    single { ServiceClient(get()) }
    single { MainDataSource(get(), get()) }
    viewModelOf(::ThemeViewModel)
    viewModelOf(::HomeScreenViewModel)
    viewModelOf(::ActionsViewModel)
    viewModelOf(::LibraryViewModel)
    viewModelOf(::SearchViewModel)
    viewModelOf(::ItemDetailsViewModel)
    viewModelOf(::SettingsViewModel)
}

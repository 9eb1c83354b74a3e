package io.synolio.client.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.synolio.client.utils.myJson
import io.synolio.client.webrtc.SignalingClient
import kotlinx.coroutines.CoroutineScope
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Creates a Koin module for WebRTC signaling.
 * This module provides:
 * - HttpClient configured for WebSocket connections (named "webrtcHttpClient")
 * - SignalingClient factory that accepts a CoroutineScope parameter
 */
val webrtcModule = module {
    // This qualifier must match the named() lookup in the factory below.
    single(named("webrtcHttpClient")) {
        HttpClient(CIO) {
            install(WebSockets) {
                contentConverter = KotlinxWebsocketSerializationConverter(myJson)
            }
        }
    }

    // factory, not single: each resolution builds a new SignalingClient tied to the scope the
    // caller passes with parametersOf.
    factory { (scope: CoroutineScope) ->
        SignalingClient(
            httpClient = get(named("webrtcHttpClient")),
            scope = scope
        )
    }
}

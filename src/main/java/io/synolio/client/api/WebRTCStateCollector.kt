/*
 * Handles connection states during a WebRTC reconnect. On Connected it rebuilds the
 * Connected.WebRTC session from the server info, user, auth state and auto-login flag of the
 * earlier reconnecting state. It caches the same values in lastWebRTCConnection, then starts the
 * message listener and records webrtc as the last mode. On Error it only logs a warning.
 */
package io.synolio.client.api

import co.touchlab.kermit.Logger
import io.synolio.client.utils.SessionState
import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId
import io.synolio.client.webrtc.model.WebRTCConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class WebRTCStateCollector(
    private val serviceClient: ServiceClient,
    private val remoteId: RemoteId,
    private val currentState: SessionState,
    private val manager: WebRTCConnectionManager,
) : FlowCollector<WebRTCConnectionState> {

    override suspend fun emit(state: WebRTCConnectionState) {
        when (state) {
            is WebRTCConnectionState.Connected -> {
                serviceClient._sessionState.update {
                    // currentState must be a Reconnecting.WebRTC; any other state makes this cast
                    // throw ClassCastException once Connected arrives.
                    SessionState.Connected.WebRTC(
                        connectionManager = manager,
                        remoteId = remoteId,
                        serverInfo = (currentState as SessionState.Reconnecting.WebRTC).serverInfo,
                        user = currentState.user,
                        authProcessState = currentState.authProcessState,
                        wasAutoLogin = currentState.wasAutoLogin
                    )
                }
                serviceClient.lastWebRTCConnection = ServiceClient.WebRTCConnectionCache(
                    remoteId,
                    (currentState as SessionState.Reconnecting.WebRTC).serverInfo,
                    currentState.user,
                    currentState.authProcessState,
                    currentState.wasAutoLogin
                )
                serviceClient.startWebRTCMessageListener(manager)
                serviceClient.settings.setLastConnectionMode("webrtc")
            }

            is WebRTCConnectionState.Error -> {
                // No state is changed here, so the session keeps whatever state it held before
                // this error.
                Logger.withTag("ServiceClient").w {
                    "WebRTC reconnect failed: ${state.error}"
                }
            }

            else -> {}
        }
    }
}

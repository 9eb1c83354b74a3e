/*
 * Turns the connection states of a WebRTC connection manager into session states on the
 * ServiceClient. Connected publishes a Connected.WebRTC state built from only the manager and
 * remote id, starts the message listener and stores webrtc as the last connection mode. Error
 * publishes a Disconnected.Error, and every other state changes nothing.
 */
package io.synolio.client.api

import io.synolio.client.utils.SessionState
import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId
import io.synolio.client.webrtc.model.WebRTCConnectionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class WebRTCManagerStateCollector(
    private val serviceClient: ServiceClient,
    private val manager: WebRTCConnectionManager,
    private val remoteId: RemoteId,
) : FlowCollector<WebRTCConnectionState> {
    override suspend fun emit(
        state: WebRTCConnectionState,
    ) {
        when (state) {
            is WebRTCConnectionState.Connected -> {
                // The new state replaces the previous one outright and is published before the
                // message listener is started.
                serviceClient._sessionState.update {
                    SessionState.Connected.WebRTC(
                        connectionManager = manager, remoteId = remoteId
                    )
                }
                serviceClient.startWebRTCMessageListener(manager)
                serviceClient.settings.setLastConnectionMode("webrtc")
            }

            is WebRTCConnectionState.Error -> {
                serviceClient._sessionState.update {
                    SessionState.Disconnected.Error(
                        Exception("WebRTC connection failed: ${state.error}")
                    )
                }
            }

            else -> {}
        }
    }
}

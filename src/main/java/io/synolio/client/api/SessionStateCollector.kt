/*
 * Reacts to each emitted session state: connected and reconnecting states save their connection
 * info to settings, any disconnection cancels the message-listening job, and the initial
 * disconnected state starts an automatic connect based on the last stored mode. When no usable
 * target is stored, it moves the state to Disconnected.NoServerData, which ends the chain because
 * that branch does nothing further.
 */
package io.synolio.client.api

import io.synolio.client.utils.SessionState
import io.synolio.client.utils.getConnectionInfo
import io.synolio.client.webrtc.model.RemoteId
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SessionStateCollector(
    private val serviceClient: ServiceClient,
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        when (value) {
            is SessionState.Connected -> {
                // Null connection info leaves the stored value unchanged.
                value.getConnectionInfo()?.let { connectionInfo ->
                    serviceClient.settings.updateConnectionInfo(connectionInfo)
                }
            }
            is SessionState.Reconnecting -> {
                value.getConnectionInfo()?.let { connectionInfo ->
                    serviceClient.settings.updateConnectionInfo(connectionInfo)
                }
            }
            SessionState.Connecting -> {
                // no-op
            }
            is SessionState.Disconnected -> {
                // Clearing the reference makes a repeated Disconnected emission harmless here,
                // since the safe call skips a null job.
                serviceClient.listeningJob?.cancel()
                serviceClient.listeningJob = null

                when (value) {
                    // User, no-data and error disconnects only stop listening and never trigger an
                    // automatic reconnect.
                    SessionState.Disconnected.ByUser -> {}

                    SessionState.Disconnected.NoServerData -> {}

                    is SessionState.Disconnected.Error -> {}

                    SessionState.Disconnected.Initial -> {
                        // Mode strings are those written by the session handlers, such as
                        // "direct".
                        val lastMode = serviceClient.settings.lastConnectionMode.value
                        when (lastMode) {
                            "webrtc" -> {
                                val remoteId = serviceClient.settings.webrtcRemoteId.value
                                    .takeIf { it.isNotBlank() }?.let { RemoteId.parse(it) }
                                // A blank stored id yields null and leads to NoServerData instead
                                // of a WebRTC connect.
                                if (remoteId != null) {
                                    serviceClient.connectWebRTC(remoteId)
                                } else {
                                    serviceClient._sessionState.update {
                                        SessionState.Disconnected.NoServerData
                                    }
                                }
                            }
                            // No mode stored yet is treated like a direct connection.
                            "direct", null -> {
                                val connectionInfo = serviceClient.settings.connectionInfo.value
                                if (connectionInfo != null) {
                                    // Reuses the info saved by the Connected and Reconnecting
                                    // branches above.
                                    serviceClient.connect(connectionInfo)
                                } else {
                                    serviceClient._sessionState.update {
                                        SessionState.Disconnected.NoServerData
                                    }
                                }
                            }
                            else -> {
                                // Any other stored mode string also falls back to NoServerData.
                                serviceClient._sessionState.update {
                                    SessionState.Disconnected.NoServerData
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

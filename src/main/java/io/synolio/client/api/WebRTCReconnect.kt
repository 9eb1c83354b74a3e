/*
 * Suspends while relaying every state of the manager's connection flow to a WebRTCStateCollector
 * that restores the session captured in currentState.
 */
package io.synolio.client.api

import io.synolio.client.utils.SessionState
import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId

internal suspend fun webRTCReconnect(
    manager: WebRTCConnectionManager,
    serviceClient: ServiceClient,
    remoteId: RemoteId,
    currentState: SessionState
) {
    manager.connectionState.collect(
        WebRTCStateCollector(
            serviceClient, remoteId, currentState, manager
        )
    )
}

/*
 * Suspends while feeding each state of the manager's connection flow to a
 * WebRTCManagerStateCollector, which carries no earlier session data over.
 */
package io.synolio.client.api

import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId

internal suspend fun webRTCStateObserver(
    manager: WebRTCConnectionManager,
    serviceClient: ServiceClient,
    remoteId: RemoteId
) {
    manager.connectionState.collect(
        WebRTCManagerStateCollector(
            serviceClient, manager, remoteId
        )
    )
}

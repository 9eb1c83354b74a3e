package io.synolio.client.webrtc

import io.synolio.client.webrtc.model.SignalingMessage

/**
 * Forwards locally gathered ICE candidates to the server via the signaling client.
 *
 * Collects [pc]'s [PeerConnectionWrapper.iceCandidates]. Each candidate is
 * logged and sent via `manager.signalingClient.sendMessage()` together with
 * the current remote ID (`manager.currentRemoteId`) and the session ID from
 * [connected]. Exceptions thrown while collecting are logged and swallowed.
 */
suspend fun forwardIceCandidates(
    pc: PeerConnectionWrapper,
    manager: WebRTCConnectionManager,
    connected: SignalingMessage.Connected
) {
    try {
        pc.iceCandidates.collect { candidate ->
            manager.logger.d("ICE candidate gathered, sending to signaling server")
            // If currentRemoteId is null, the `!!` throws, the catch below logs it, and no later
            // candidates are forwarded. A null session ID is sent as an empty string.
            manager.signalingClient.sendMessage(
                SignalingMessage.IceCandidate(
                    manager.currentRemoteId!!.rawId,
                    connected.sessionId ?: "",
                    candidate
                )
            )
        }
    } catch (e: Exception) {
        manager.logger.e("Error collecting ICE candidates", e)
    }
}

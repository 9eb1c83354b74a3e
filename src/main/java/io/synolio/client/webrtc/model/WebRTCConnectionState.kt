/*
 * Closed set of connection states, so a when expression can cover every case without an else
 * branch; session-bound states carry a session id.
 */
package io.synolio.client.webrtc.model

/**
 * WebRTC connection state sealed class.
 */
sealed class WebRTCConnectionState {
    data object Idle : WebRTCConnectionState()

    data object ConnectingToSignaling : WebRTCConnectionState()

    /**
     * Only state that holds the RemoteId as well as the session id.
     */
    data class Connected(
        val sessionId: String,
        val remoteId: RemoteId
    ) : WebRTCConnectionState()

    data class NegotiatingPeerConnection(
        val sessionId: String,
    ) : WebRTCConnectionState()

    data class GatheringIceCandidates(
        val sessionId: String,
    ) : WebRTCConnectionState()

    /**
     * Wraps a WebRTCError.
     */
    data class Error(
        val error: WebRTCError,
    ) : WebRTCConnectionState()

    data object Disconnecting : WebRTCConnectionState()
}

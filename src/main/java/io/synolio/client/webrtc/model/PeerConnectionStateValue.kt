package io.synolio.client.webrtc.model

/**
 * The states of a peer connection, named as in dev.onvoid.webrtc.RTCPeerConnectionState.
 */
enum class PeerConnectionStateValue {
    NEW,
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED,
    CLOSED,
}

/*
 * Closed set of error kinds, each pairing a message with an optional underlying Throwable that
 * defaults to null.
 */
package io.synolio.client.webrtc.model

/**
 * WebRTC specific errors.
 */
sealed class WebRTCError {
    data class SignalingError(val message: String, val cause: Throwable? = null) : WebRTCError()
    data class PeerConnectionError(val message: String, val cause: Throwable? = null) : WebRTCError()
    data class ConnectionError(val message: String, val cause: Throwable? = null) : WebRTCError()
}

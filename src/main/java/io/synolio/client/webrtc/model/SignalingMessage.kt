package io.synolio.client.webrtc.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message on the signaling WebSocket. The "type" key carries each subclass's serial name.
 */
@Serializable
sealed class SignalingMessage {
    @Serializable
    @SerialName("connect-request")
    data class ConnectRequest(
        @SerialName("remote_id") val remoteId: String,
    ) : SignalingMessage()

    @Serializable
    @SerialName("connected")
    data class Connected(
        @SerialName("session_id") val sessionId: String?,
        @SerialName("remote_id") val remoteId: String?,
    ) : SignalingMessage()

    @Serializable
    @SerialName("offer")
    internal data class Offer(
        @SerialName("session_id") val sessionId: String?,
        val sdp: SessionDescription,
    ) : SignalingMessage()

    @Serializable
    @SerialName("answer")
    internal data class Answer(
        @SerialName("remote_id") val remoteId: String,
        @SerialName("session_id") val sessionId: String,
        val sdp: SessionDescription,
    ) : SignalingMessage()

    @Serializable
    @SerialName("ice-candidate")
    data class IceCandidate(
        @SerialName("remote_id") val remoteId: String,
        @SerialName("session_id") val sessionId: String,
        val candidate: Candidate,
    ) : SignalingMessage()

    @Serializable
    @SerialName("error")
    data class Error(val error: String) : SignalingMessage()

    @Serializable
    data class Candidate(
        val candidate: String,
        @SerialName("sdp_mid") val sdpMid: String?,
        @SerialName("sdp_m_line_index") val sdpMLineIndex: Int,
    )
}

package io.synolio.client.webrtc

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCAnswerOptions
import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCDataChannel
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCPeerConnectionState
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import dev.onvoid.webrtc.media.audio.HeadlessAudioDeviceModule
import io.synolio.client.webrtc.model.PeerConnectionStateValue
import io.synolio.client.webrtc.model.SignalingMessage
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The app's side of one peer connection, answering the server's offer. Its flows are fed from
 * WebRTC's own threads; [iceCandidates] and [dataChannels] are buffered for one consumer each and
 * complete on [close].
 */
class PeerConnectionWrapper {
    private val _connectionState = MutableStateFlow(PeerConnectionStateValue.NEW)
    val connectionState: StateFlow<PeerConnectionStateValue> = _connectionState.asStateFlow()

    private val candidates = Channel<SignalingMessage.Candidate>(Channel.UNLIMITED)
    val iceCandidates: Flow<SignalingMessage.Candidate> = candidates.receiveAsFlow()

    private val channels = Channel<DataChannelWrapper>(Channel.UNLIMITED)
    val dataChannels: Flow<DataChannelWrapper> = channels.receiveAsFlow()

    private val pendingCandidates = mutableListOf<RTCIceCandidate>()
    private var remoteDescriptionSet = false

    private val peerConnection = factory.createPeerConnection(RTCConfiguration(), object : PeerConnectionObserver {
        override fun onIceCandidate(candidate: RTCIceCandidate) {
            candidates.trySend(SignalingMessage.Candidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex))
        }

        override fun onDataChannel(dataChannel: RTCDataChannel) {
            channels.trySend(DataChannelWrapper(dataChannel))
        }

        override fun onConnectionChange(state: RTCPeerConnectionState) {
            _connectionState.value = PeerConnectionStateValue.valueOf(state.name)
        }
    })

    suspend fun setRemoteOffer(sdp: String) {
        suspendCancellableCoroutine { continuation ->
            peerConnection.setRemoteDescription(RTCSessionDescription(RTCSdpType.OFFER, sdp), resumeOnSet(continuation))
        }
        synchronized(pendingCandidates) {
            remoteDescriptionSet = true
            pendingCandidates.forEach(peerConnection::addIceCandidate)
            pendingCandidates.clear()
        }
    }

    /**
     * Creates the answer, sets it as the local description and returns its SDP.
     */
    suspend fun createAnswer(): String {
        val answer = suspendCancellableCoroutine { continuation ->
            peerConnection.createAnswer(RTCAnswerOptions(), object : CreateSessionDescriptionObserver {
                override fun onSuccess(description: RTCSessionDescription) = continuation.resume(description)

                override fun onFailure(error: String) =
                    continuation.resumeWithException(IllegalStateException("Creating the answer failed: $error"))
            })
        }
        suspendCancellableCoroutine { continuation ->
            peerConnection.setLocalDescription(answer, resumeOnSet(continuation))
        }
        return answer.sdp
    }

    fun addIceCandidate(candidate: SignalingMessage.Candidate) {
        val iceCandidate = RTCIceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate)
        synchronized(pendingCandidates) {
            if (remoteDescriptionSet) peerConnection.addIceCandidate(iceCandidate)
            else pendingCandidates += iceCandidate
        }
    }

    fun close() {
        candidates.close()
        channels.close()
        peerConnection.close()
    }

    private fun resumeOnSet(continuation: CancellableContinuation<Unit>) = object : SetSessionDescriptionObserver {
        override fun onSuccess() = continuation.resume(Unit)

        override fun onFailure(error: String) =
            continuation.resumeWithException(IllegalStateException("Setting the session description failed: $error"))
    }

    private companion object {
        val factory by lazy { PeerConnectionFactory(HeadlessAudioDeviceModule()) }
    }
}

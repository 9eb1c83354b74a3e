// Part of the stand-in for the music server: its side of one session's WebRTC peer connection. It
// creates the "ma-api" data channel, makes the offer, relays ICE candidates through signaling and,
// once the channel is open, serves the API over it like the /ws WebSocket.
package io.synolio.standin

import dev.onvoid.webrtc.CreateSessionDescriptionObserver
import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.PeerConnectionObserver
import dev.onvoid.webrtc.RTCConfiguration
import dev.onvoid.webrtc.RTCDataChannelBuffer
import dev.onvoid.webrtc.RTCDataChannelInit
import dev.onvoid.webrtc.RTCDataChannelObserver
import dev.onvoid.webrtc.RTCDataChannelState
import dev.onvoid.webrtc.RTCIceCandidate
import dev.onvoid.webrtc.RTCOfferOptions
import dev.onvoid.webrtc.RTCPeerConnectionState
import dev.onvoid.webrtc.RTCSdpType
import dev.onvoid.webrtc.RTCSessionDescription
import dev.onvoid.webrtc.SetSessionDescriptionObserver
import dev.onvoid.webrtc.media.audio.HeadlessAudioDeviceModule
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class StandInPeer(
    private val server: StandInServer,
    private val scope: CoroutineScope,
    private val remoteId: String,
    private val sessionId: String,
    private val signal: (JsonObject) -> Unit,
) {
    private val closed = AtomicBoolean(false)
    private val received = Channel<String>(Channel.UNLIMITED)
    private val pendingCandidates = mutableListOf<RTCIceCandidate>()
    private var answerSet = false

    @Volatile
    private var connection: ApiConnection? = null

    private val peerConnection = factory.createPeerConnection(RTCConfiguration(), object : PeerConnectionObserver {
        override fun onIceCandidate(candidate: RTCIceCandidate) {
            signal(buildJsonObject {
                put("type", "ice-candidate")
                put("remote_id", remoteId)
                put("session_id", sessionId)
                putJsonObject("candidate") {
                    put("candidate", candidate.sdp)
                    put("sdp_mid", candidate.sdpMid)
                    put("sdp_m_line_index", candidate.sdpMLineIndex)
                }
            })
        }

        override fun onConnectionChange(state: RTCPeerConnectionState) {
            if (state == RTCPeerConnectionState.FAILED || state == RTCPeerConnectionState.DISCONNECTED) closeLater()
        }
    })

    private val channel = peerConnection.createDataChannel("ma-api", RTCDataChannelInit())

    init {
        channel.registerObserver(object : RTCDataChannelObserver {
            override fun onBufferedAmountChange(previousAmount: Long) {}

            override fun onStateChange() {
                when (channel.state) {
                    RTCDataChannelState.OPEN -> serve()
                    RTCDataChannelState.CLOSED -> closeLater()
                    else -> {}
                }
            }

            override fun onMessage(buffer: RTCDataChannelBuffer) {
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                received.trySend(bytes.decodeToString())
            }
        })
        peerConnection.createOffer(RTCOfferOptions(), object : CreateSessionDescriptionObserver {
            override fun onSuccess(offer: RTCSessionDescription) {
                peerConnection.setLocalDescription(offer, onSet { sendOffer(offer.sdp) })
            }

            override fun onFailure(error: String) = closeLater()
        })
    }

    fun setAnswer(sdp: String) {
        if (closed.get()) return
        peerConnection.setRemoteDescription(RTCSessionDescription(RTCSdpType.ANSWER, sdp), onSet {
            synchronized(pendingCandidates) {
                answerSet = true
                pendingCandidates.forEach(peerConnection::addIceCandidate)
                pendingCandidates.clear()
            }
        })
    }

    fun addCandidate(candidate: JsonObject) {
        val iceCandidate = RTCIceCandidate(
            candidate["sdp_mid"]?.jsonPrimitive?.content,
            candidate["sdp_m_line_index"]?.jsonPrimitive?.int ?: 0,
            candidate["candidate"]?.jsonPrimitive?.content ?: return,
        )
        synchronized(pendingCandidates) {
            if (closed.get()) return
            if (answerSet) peerConnection.addIceCandidate(iceCandidate) else pendingCandidates += iceCandidate
        }
    }

    fun close() {
        if (!closed.compareAndSet(false, true)) return
        received.close()
        connection?.close()
        channel.close()
        peerConnection.close()
    }

    private fun closeLater() {
        scope.launch(Dispatchers.IO) { close() }
    }

    private fun sendOffer(sdp: String) = signal(buildJsonObject {
        put("type", "offer")
        put("session_id", sessionId)
        putJsonObject("sdp") {
            put("sdp", sdp)
            put("type", "offer")
        }
    })

    private fun serve() {
        val apiConnection = server.newConnection(
            send = { text -> channel.send(RTCDataChannelBuffer(ByteBuffer.wrap(text.encodeToByteArray()), false)) },
            close = { close() },
        )
        connection = apiConnection
        if (closed.get()) apiConnection.close()
        scope.launch {
            apiConnection.start()
            for (text in received) apiConnection.onText(text)
        }
    }

    private fun onSet(then: () -> Unit) = object : SetSessionDescriptionObserver {
        override fun onSuccess() = then()

        override fun onFailure(error: String) = closeLater()
    }

    private companion object {
        val factory by lazy { PeerConnectionFactory(HeadlessAudioDeviceModule()) }
    }
}

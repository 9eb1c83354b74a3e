package io.synolio.client.webrtc

import co.touchlab.kermit.Logger
import io.synolio.client.webrtc.model.RemoteId
import io.synolio.client.webrtc.model.SessionDescription
import io.synolio.client.webrtc.model.SignalingMessage
import io.synolio.client.webrtc.model.WebRTCConnectionState
import io.synolio.client.webrtc.model.WebRTCError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Connects to the server with a remote ID: signaling over [signalingClient] at [signalingUrl],
 * then a peer connection whose "ma-api" data channel carries the API. [connectionState] reports
 * the progress; Connected is published once when signaling answers and again when the data channel
 * is open.
 */
class WebRTCConnectionManager(
    val signalingClient: SignalingClient,
    private val signalingUrl: String,
    private val scope: CoroutineScope,
) {
    val logger = Logger.withTag("WebRTC")

    internal val _connectionState = MutableStateFlow<WebRTCConnectionState>(WebRTCConnectionState.Idle)
    val connectionState: StateFlow<WebRTCConnectionState> = _connectionState.asStateFlow()

    @Volatile
    var currentRemoteId: RemoteId? = null

    private val openChannel = MutableStateFlow<DataChannelWrapper?>(null)
    val dataChannel: DataChannelWrapper? get() = openChannel.value

    @Volatile
    private var channel: DataChannelWrapper? = null

    @Volatile
    private var peerConnection: PeerConnectionWrapper? = null

    @Volatile
    private var job: Job? = null

    private val lock = Mutex()

    suspend fun connect(remoteId: RemoteId) {
        cleanup()
        currentRemoteId = remoteId
        _connectionState.value = WebRTCConnectionState.ConnectingToSignaling
        val newJob = scope.launch(start = CoroutineStart.LAZY) { run(remoteId) }
        lock.withLock { job = newJob }
        newJob.start()
    }

    suspend fun send(text: String) {
        val open = withTimeoutOrNull(15_000) { openChannel.filterNotNull().first() }
            ?: throw IllegalStateException("No open data channel")
        open.send(text)
    }

    suspend fun setupDataChannel(channel: DataChannelWrapper, sessionId: String) {
        val old = lock.withLock {
            currentCoroutineContext().ensureActive()
            this.channel.also { this.channel = channel }
        }
        if (old != null && old !== channel) {
            openChannel.value = null
            closeOldDataChannel(old)
        }
        if (!channel.awaitOpen()) return
        lock.withLock {
            if (this.channel !== channel) return
            logger.i("Data channel ${channel.label} open")
            openChannel.value = channel
            _connectionState.value = WebRTCConnectionState.Connected(sessionId, currentRemoteId!!)
        }
    }

    /**
     * Closes the data channel, the peer connection and signaling and stops this connection's jobs.
     * An Error state stays; any other becomes Idle.
     */
    suspend fun cleanup() {
        withContext(NonCancellable) {
            lock.withLock {
                if (_connectionState.value !is WebRTCConnectionState.Error) {
                    _connectionState.value = WebRTCConnectionState.Idle
                }
                job?.cancel()
                job = null
                openChannel.value = null
                channel?.close()
                channel = null
                peerConnection?.close()
                peerConnection = null
                signalingClient.close()
            }
        }
    }

    private suspend fun run(remoteId: RemoteId) {
        val reply = try {
            signalingClient.connect(signalingUrl)
            signalingClient.sendMessage(SignalingMessage.ConnectRequest(remoteId.rawId))
            signalingClient.messages.first { it is SignalingMessage.Connected || it is SignalingMessage.Error }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fail(WebRTCError.SignalingError("Signaling failed: ${e.message}", e))
            return
        }
        if (reply !is SignalingMessage.Connected) {
            fail(WebRTCError.SignalingError((reply as SignalingMessage.Error).error))
            return
        }
        val sessionId = reply.sessionId ?: ""
        val pc = lock.withLock {
            currentCoroutineContext().ensureActive()
            _connectionState.value = WebRTCConnectionState.Connected(sessionId, remoteId)
            PeerConnectionWrapper().also { peerConnection = it }
        }
        coroutineScope {
            launch { monitorConnectionState(pc, this@WebRTCConnectionManager) }
            launch { forwardDataChannels(pc, this@WebRTCConnectionManager, reply) }
            launch { forwardIceCandidates(pc, this@WebRTCConnectionManager, reply) }
            signalingClient.messages.collect { handle(it, pc, sessionId, remoteId) }
            if (dataChannel == null) fail(WebRTCError.SignalingError("Signaling closed before the data channel opened"))
        }
    }

    private suspend fun handle(message: SignalingMessage, pc: PeerConnectionWrapper, sessionId: String, remoteId: RemoteId) {
        try {
            when (message) {
                is SignalingMessage.Offer -> {
                    _connectionState.compareAndSet(
                        WebRTCConnectionState.Connected(sessionId, remoteId),
                        WebRTCConnectionState.NegotiatingPeerConnection(sessionId)
                    )
                    pc.setRemoteOffer(message.sdp.sdp)
                    val answer = SessionDescription(pc.createAnswer(), "answer")
                    signalingClient.sendMessage(SignalingMessage.Answer(remoteId.rawId, sessionId, answer))
                    _connectionState.compareAndSet(
                        WebRTCConnectionState.NegotiatingPeerConnection(sessionId),
                        WebRTCConnectionState.GatheringIceCandidates(sessionId)
                    )
                }

                is SignalingMessage.IceCandidate -> pc.addIceCandidate(message.candidate)
                is SignalingMessage.Error -> fail(WebRTCError.SignalingError(message.error))
                else -> {}
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fail(WebRTCError.PeerConnectionError("Negotiation failed: ${e.message}", e))
        }
    }

    private suspend fun fail(error: WebRTCError) {
        currentCoroutineContext().ensureActive()
        logger.e("WebRTC connection failed: $error")
        _connectionState.value = WebRTCConnectionState.Error(error)
        cleanup()
    }
}

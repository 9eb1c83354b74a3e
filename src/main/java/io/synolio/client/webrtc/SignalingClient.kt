package io.synolio.client.webrtc

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.sendSerialized
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import io.synolio.client.utils.myJson
import io.synolio.client.webrtc.model.SignalingMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The WebSocket to the signaling server. Each [connect] opens a new socket with a new stream of
 * [messages]: buffered for one consumer, it completes when the socket closes. Frames that are no
 * known message are skipped.
 */
class SignalingClient(private val httpClient: HttpClient, private val scope: CoroutineScope) {
    @Volatile
    private var session: DefaultClientWebSocketSession? = null

    @Volatile
    private var incoming = Channel<SignalingMessage>(Channel.UNLIMITED)

    val messages: Flow<SignalingMessage> = flow {
        for (message in incoming) emit(message)
    }

    suspend fun connect(url: String) {
        val socket = httpClient.webSocketSession(url)
        val received = Channel<SignalingMessage>(Channel.UNLIMITED)
        incoming = received
        session = socket
        scope.launch { receive(socket, received) }
    }

    suspend fun sendMessage(message: SignalingMessage) {
        val socket = session ?: throw IllegalStateException("Signaling is not connected")
        socket.sendSerialized(message)
    }

    suspend fun close() {
        val socket = session
        session = null
        incoming.close()
        socket?.close()
    }

    private suspend fun receive(socket: DefaultClientWebSocketSession, received: SendChannel<SignalingMessage>) {
        try {
            for (frame in socket.incoming) {
                val text = (frame as? Frame.Text)?.readText() ?: continue
                runCatching { myJson.decodeFromString<SignalingMessage>(text) }.onSuccess { received.send(it) }
            }
        } catch (e: Exception) {
            // A broken socket ends the stream just as a closed one does.
        } finally {
            received.close()
        }
    }
}

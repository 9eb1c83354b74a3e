// Part of the stand-in for the music server: its WebRTC signaling, the WebSocket /signaling. A
// connect-request with the server's remote ID gets a new session and a peer (StandInPeer) that
// offers the "ma-api" data channel; the peers of a socket end with it.
package io.synolio.standin

import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

fun Route.signaling(server: StandInServer) {
    webSocket("/signaling") {
        val signals = Channel<JsonObject>(Channel.UNLIMITED)
        launch { runCatching { for (message in signals) send(Frame.Text(message.toString())) } }
        val peers = mutableMapOf<String, StandInPeer>()
        try {
            for (frame in incoming) {
                val text = (frame as? Frame.Text)?.readText() ?: continue
                val message = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull() ?: continue
                val peer = peers[message.text("session_id")]
                when (message.text("type")) {
                    "connect-request" -> {
                        val remoteId = message.text("remote_id").orEmpty()
                        if (cleaned(remoteId) != cleaned(server.remoteId)) {
                            signals.trySend(buildJsonObject {
                                put("type", "error")
                                put("error", "Unknown remote ID: $remoteId")
                            })
                            continue
                        }
                        val sessionId = UUID.randomUUID().toString()
                        signals.trySend(buildJsonObject {
                            put("type", "connected")
                            put("session_id", sessionId)
                            put("remote_id", remoteId)
                        })
                        peers[sessionId] = StandInPeer(server, this, remoteId, sessionId) { signals.trySend(it) }
                    }
                    "answer" -> message["sdp"]?.jsonObject?.text("sdp")?.let { peer?.setAnswer(it) }
                    "ice-candidate" -> message["candidate"]?.jsonObject?.let { peer?.addCandidate(it) }
                }
            }
        } finally {
            peers.values.forEach { it.close() }
            signals.close()
        }
    }
}

private fun JsonObject.text(key: String): String? = this[key]?.jsonPrimitive?.contentOrNull

private fun cleaned(remoteId: String): String = remoteId.filterNot { it == '-' || it.isWhitespace() }.uppercase()

// Stand-in for the home music server, used by tests and runs: the HTTP/WebSocket server on 127.0.0.1,
// its connections, the events they receive and the playback ticker.
package io.synolio.standin

import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement

class StandInServer(
    val requestedPort: Int = System.getProperty("standin.port")?.toInt() ?: 0,
    dataResource: String = "/standin-data.json",
) {
    private val data = StandInData.load(dataResource)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val connections = ConcurrentHashMap.newKeySet<ApiConnection>()
    private var engine: EmbeddedServer<*, *>? = null
    internal val state = MusicState(data, ::broadcast)
    internal val commands = ApiCommands(state)
    internal val serverId: String get() = data.serverId
    internal val serverVersion: String get() = data.serverVersion
    val remoteId: String get() = data.remoteId

    @Volatile
    var port: Int = requestedPort
        private set

    fun start(): StandInServer {
        val server = embeddedServer(CIO, host = "127.0.0.1", port = requestedPort) { module() }.start(wait = false)
        engine = server
        port = runBlocking { server.engine.resolvedConnectors().first().port }
        scope.launch {
            while (isActive) {
                delay(1000)
                synchronized(state) { state.tick() }
            }
        }
        return this
    }

    fun stop() {
        scope.cancel()
        engine?.stop(0, 500)
        engine = null
    }

    fun dropConnections() {
        for (connection in connections.toList()) {
            connection.close()
            scope.launch { runCatching { connection.closeTransport() } }
        }
    }

    fun addPlayer(id: String, name: String) = synchronized(state) { state.addPlayer(id, name) }

    fun removePlayer(id: String) = synchronized(state) { state.removePlayer(id) }

    fun newConnection(send: suspend (String) -> Unit, close: suspend () -> Unit): ApiConnection =
        ApiConnection(this, scope, send, close).also { connections += it }

    internal fun unregister(connection: ApiConnection) {
        connections -= connection
    }

    private fun broadcast(event: String, objectId: String?, data: JsonElement) {
        val message = eventMessage(event, objectId, data)
        connections.forEach { it.deliver(message) }
    }

    private fun Application.module() {
        install(WebSockets)
        routing {
            webSocket("/ws") {
                val connection = newConnection(
                    send = { send(Frame.Text(it)) },
                    close = { close(CloseReason(CloseReason.Codes.GOING_AWAY, "Connection dropped")) },
                )
                try {
                    connection.start()
                    for (frame in incoming) if (frame is Frame.Text) connection.onText(frame.readText())
                } finally {
                    connection.close()
                }
            }
            signaling(this@StandInServer)
        }
    }
}

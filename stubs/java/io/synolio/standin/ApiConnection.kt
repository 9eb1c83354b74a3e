// Stand-in for the home music server, used by tests and runs: one API connection over any transport
// (the /ws WebSocket, or a WebRTC data channel). Outgoing messages leave in order through one queue.
package io.synolio.standin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ApiConnection internal constructor(
    private val server: StandInServer,
    scope: CoroutineScope,
    send: suspend (String) -> Unit,
    internal val closeTransport: suspend () -> Unit,
) {
    @Volatile
    private var authenticated = false
    private val outbox = Channel<String>(Channel.UNLIMITED)

    init {
        scope.launch { runCatching { for (message in outbox) send(message) } }
    }

    suspend fun start() {
        outbox.trySend(serverInfoMessage(server.serverId, server.serverVersion, server.port))
    }

    suspend fun onText(text: String) {
        synchronized(server.state) { outbox.trySend(reply(text)) }
    }

    fun close() {
        server.unregister(this)
        outbox.close()
    }

    internal fun deliver(event: String) {
        if (authenticated) outbox.trySend(event)
    }

    private fun reply(text: String): String {
        val request = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
            ?: return errorMessage("", 2, "Malformed request")
        val messageId = request.optString("message_id") ?: ""
        return try {
            val args = request["args"] as? JsonObject ?: JsonObject(emptyMap())
            resultMessage(messageId, handle(request.string("command"), args))
        } catch (e: ApiException) {
            errorMessage(messageId, e.code, e.message)
        } catch (e: Exception) {
            errorMessage(messageId, 2, "Bad arguments: ${e.message}")
        }
    }

    private fun handle(command: String, args: JsonObject): JsonElement = when (command) {
        "auth/login" -> login(args.string("username"), args.string("password"))
        "auth" -> {
            val user = server.state.userForToken(args.string("token")) ?: throw ApiException(20, "Invalid token")
            authenticated = true
            buildJsonObject { put("user", user.toJson()) }
        }
        else -> {
            if (!authenticated) throw ApiException(20, "Authentication required")
            server.commands.run(command, args)
        }
    }

    private fun login(username: String, password: String): JsonElement {
        val (token, user) = server.state.login(username, password) ?: return buildJsonObject {
            put("success", false)
            put("error", "Invalid username or password")
        }
        authenticated = true
        return buildJsonObject {
            put("success", true)
            put("access_token", token)
            put("user", user.toJson())
        }
    }
}

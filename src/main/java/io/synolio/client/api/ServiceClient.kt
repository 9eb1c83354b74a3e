/*
 * Holds one session state that every connection path writes and the rest of the app reads. connect
 * and connectWebRTC close what is open, set Connecting and start a listening job. Once connected,
 * handleMessage routes each text message to the request waiting on its message id, to the events
 * flow, or, for the server's greeting, to onServerInfo, which starts a token login. Each request
 * waits on a deferred under its id until its answer arrives, it times out or the connection is
 * lost. A loss the user did not cause becomes Reconnecting, which is retried every second while
 * the state is still that exact value, so disconnect ends the retries.
 */
package io.synolio.client.api

import co.touchlab.kermit.Logger
import io.ktor.client.HttpClient
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import io.synolio.client.data.model.server.AuthorizationResponse
import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.LoginResponse
import io.synolio.client.data.model.server.ServerInfo
import io.synolio.client.data.model.server.User
import io.synolio.client.data.model.server.events.Event
import io.synolio.client.data.model.server.events.MediaItemAddedEvent
import io.synolio.client.data.model.server.events.MediaItemDeletedEvent
import io.synolio.client.data.model.server.events.MediaItemUpdatedEvent
import io.synolio.client.data.model.server.events.PlayerAddedEvent
import io.synolio.client.data.model.server.events.PlayerRemovedEvent
import io.synolio.client.data.model.server.events.PlayerUpdatedEvent
import io.synolio.client.data.model.server.events.QueueItemsUpdatedEvent
import io.synolio.client.data.model.server.events.QueueTimeUpdatedEvent
import io.synolio.client.data.model.server.events.QueueUpdatedEvent
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.utils.AuthProcessState
import io.synolio.client.utils.SessionState
import io.synolio.client.utils.myJson
import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId
import io.synolio.client.webrtc.model.WebRTCConnectionState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

/**
 * Serializable so SettingsRepository can store the last server as JSON.
 */
@Serializable
data class ConnectionInfo(val host: String, val port: Int, val isTls: Boolean)

/**
 * Wraps this client and the connection details in a DirectWsSession; connectTlsBlock does the same
 * with a DirectWssSession.
 */
internal fun connectBlock(serviceClient: ServiceClient, connection: ConnectionInfo) =
    DirectWsSession(serviceClient, connection)

internal fun connectTlsBlock(serviceClient: ServiceClient, connection: ConnectionInfo) =
    DirectWssSession(serviceClient, connection)

/**
 * The one connection to the server, directly over a WebSocket or over a WebRTC data channel:
 * requests with their answers, the server's events, login, and reconnecting after a loss.
 */
class ServiceClient(val settings: SettingsRepository) : KoinComponent {
    /**
     * Created on first access, not when the client is built.
     */
    val client: HttpClient by lazy(HttpClientInjection(this, null, null))

    /**
     * Internal, so other code in this module can write it; outside readers get the read-only
     * sessionState.
     */
    internal val _sessionState = MutableStateFlow<SessionState>(SessionState.Disconnected.Initial)
    val sessionState: StateFlow<SessionState> = _sessionState.asStateFlow()

    /**
     * The coroutine doing the current connection's work: connecting, listening or retrying.
     * closeConnection cancels it, and each new phase replaces it.
     */
    internal var listeningJob: Job? = null
    internal var lastWebRTCConnection: WebRTCConnectionCache? = null
    /**
     * The WebRTC manager in use now; newWebRTCManager sets it, and closeConnection cleans it up
     * and clears it.
     */
    private var webRTCManager: WebRTCConnectionManager? = null

    /**
     * SupervisorJob keeps one failed child, such as a listening job, from cancelling the others;
     * the work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * emit does not suspend while fewer than 64 events wait for a slow subscriber; with no
     * subscriber at all, an event is dropped.
     */
    private val _events = MutableSharedFlow<Event<*>>(extraBufferCapacity = 64)
    val events: SharedFlow<Event<*>> = _events.asSharedFlow()
    /**
     * Requests awaiting an answer, keyed by message id; sendRawRequest adds and removes its own
     * entry, and handleMessage completes it.
     */
    private val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<JsonObject>>()
    /**
     * The source of message ids: the first request gets "1", and ids never repeat within one
     * client.
     */
    private val messageIds = AtomicLong()
    private val logger = Logger.withTag("ServiceClient")

    /**
     * The values a WebRTC session state carries, kept apart from the state flow: remote id, server
     * info, user, login state and the auto-login flag.
     */
    data class WebRTCConnectionCache(
        val remoteId: RemoteId,
        val serverInfo: ServerInfo?,
        val user: User?,
        val authProcessState: AuthProcessState,
        val wasAutoLogin: Boolean,
    )

    /**
     * Watches the session state for the client's whole life; the collector is built with this
     * client.
     */
    init {
        scope.launch { sessionState.collect(SessionStateCollector(this@ServiceClient)) }
    }

    /**
     * Any open connection is closed first, so only one listening job and one manager exist at a
     * time.
     */
    fun connect(connection: ConnectionInfo) {
        closeConnection()
        _sessionState.update { SessionState.Connecting }
        listeningJob = scope.launch { connectAttempt(connection, this@ServiceClient) }
    }

    /**
     * The observer is a child of the listening job, so cancelling that job stops it along with the
     * connect.
     */
    fun connectWebRTC(remoteId: RemoteId) {
        closeConnection()
        _sessionState.update { SessionState.Connecting }
        val manager = newWebRTCManager()
        listeningJob = scope.launch {
            launch { webRTCStateObserver(manager, this@ServiceClient, remoteId) }
            manager.connect(remoteId)
        }
    }

    /**
     * The state changes to ByUser before the close, so the loss handlers find no Connected state
     * and do not start reconnecting.
     */
    fun disconnect() {
        _sessionState.update { SessionState.Disconnected.ByUser }
        closeConnection()
    }

    /**
     * cleanup suspends, so it runs in the scope; the field is cleared at once, so a later close
     * does not clean the same manager twice.
     */
    private fun closeConnection() {
        listeningJob?.cancel()
        webRTCManager?.let { manager -> scope.launch { manager.cleanup() } }
        webRTCManager = null
    }

    /**
     * The first argument is resolved from Koin with this client's scope as its parameter. The
     * signaling URL is read now, so a later change applies only to the next manager.
     */
    private fun newWebRTCManager() = WebRTCConnectionManager(
        get { parametersOf(scope) }, settings.signalingServerUrl.value, scope
    ).also { webRTCManager = it }

    /**
     * Reads the direct session's messages until the socket closes. A close the user did not ask
     * for turns into Reconnecting, which retries until connected again or disconnected.
     */
    suspend fun listenForMessages() {
        // Only a direct session has a socket to read; with any other state there is nothing to
        // listen to.
        val session = (_sessionState.value as? SessionState.Connected.Direct)?.session ?: return
        try {
            // Frames other than text are skipped; the loop ends when the socket's incoming channel
            // closes.
            for (frame in session.incoming) {
                if (frame is Frame.Text) handleMessage(frame.readText())
            }
        } catch (e: Exception) {
            // If this job was cancelled, as by closeConnection, this rethrows, so a deliberate
            // close never reaches the reconnect below.
            currentCoroutineContext().ensureActive()
            logger.w { "Connection lost: ${e.message}" }
        }
        val current = _sessionState.value
        // Only the session that was lost may start reconnecting; a disconnect or a newer
        // connection has already replaced the state.
        if (current !is SessionState.Connected.Direct || current.session !== session) return
        // Requests sent on the lost socket would otherwise wait out their full timeout.
        failPendingRequests()
        // Server info, user and the auto-login flag carry over, so the screens keep their data
        // while retrying.
        val reconnecting = SessionState.Reconnecting.Direct(
            current.connectionInfo, current.serverInfo, current.user,
            reconnectingAuth(current.authProcessState), current.wasAutoLogin
        )
        _sessionState.value = reconnecting
        // The retry loop becomes the listening job, so closeConnection cancels it like any other.
        listeningJob = scope.launch {
            // The check is by identity, not equality: once a reconnect attempt or a disconnect
            // writes any new state, even an equal one, the loop stops.
            while (_sessionState.value === reconnecting) {
                ReconnectAttempt(reconnecting.connectionInfo, this@ServiceClient, reconnecting).invoke(this)
                // Waits a second only when the attempt left the state unchanged, that is, when it
                // failed.
                if (_sessionState.value === reconnecting) delay(RECONNECT_DELAY_MS)
            }
        }
    }

    /**
     * Reads the data channel's messages once it is open; its loss turns into Reconnecting.WebRTC.
     * Replaces the job that observed the connection until now.
     */
    fun startWebRTCMessageListener(manager: WebRTCConnectionManager) {
        // Without an open data channel there is nothing to read, and the old job is left running.
        val channel = manager.dataChannel ?: return
        // The new job is launched in the client's scope, not inside the cancelled one, so
        // cancelling the old observer does not stop it.
        listeningJob?.cancel()
        listeningJob = scope.launch {
            // Both sources end the stream with null: the message flow emits null when it completes
            // without an error, and the connection state maps an Error to null. takeWhile stops at
            // the first null, so messages are handled until either happens, and then the loss is
            // handled.
            merge(
                channel.messages.map<String, String?> { it }.onCompletion { if (it == null) emit(null) },
                manager.connectionState.filterIsInstance<WebRTCConnectionState.Error>().map { null },
            ).takeWhile { it != null }.collect { handleMessage(it!!) }
            onWebRTCLost(manager)
        }
    }

    /**
     * Runs in the listening job, so a disconnect cancels the retry loop at its next suspension.
     */
    private suspend fun onWebRTCLost(manager: WebRTCConnectionManager) {
        val current = _sessionState.value as? SessionState.Connected.WebRTC ?: return
        // A loss reported by an older manager must not tear down a newer connection.
        if (current.connectionManager !== manager) return
        failPendingRequests()
        val reconnecting = SessionState.Reconnecting.WebRTC(
            current.remoteId, current.serverInfo, current.user,
            reconnectingAuth(current.authProcessState), current.wasAutoLogin
        )
        _sessionState.value = reconnecting
        manager.cleanup()
        while (true) {
            // Each attempt uses a fresh manager, stored as the current one so that closeConnection
            // can clean it up.
            val next = newWebRTCManager()
            val attempt = scope.launch { webRTCReconnect(next, this@ServiceClient, current.remoteId, reconnecting) }
            next.connect(current.remoteId)
            // Waits up to 20 seconds for a result: Error, or Connected with a data channel. A
            // timeout gives null and counts as a failure.
            val ready = withTimeoutOrNull(RECONNECT_TIMEOUT_MS) {
                next.connectionState.first {
                    it is WebRTCConnectionState.Error ||
                        (it is WebRTCConnectionState.Connected && next.dataChannel != null)
                }
            }
            // On success the attempt job is left running.
            if (ready is WebRTCConnectionState.Connected) return
            attempt.cancel()
            next.cleanup()
            // Stops retrying once the user has disconnected, because writing Reconnecting here
            // would override that choice.
            if (_sessionState.value is SessionState.Disconnected) return
            // The failed attempt may have left another state; this shows Reconnecting again before
            // the next try.
            _sessionState.value = reconnecting
            delay(RECONNECT_DELAY_MS)
        }
    }

    /** A stored token is checked again on the new connection, so the login is InProgress until then. */
    private fun reconnectingAuth(auth: AuthProcessState) =
        if (settings.token.value != null) AuthProcessState.InProgress else auth

    /**
     * Each waiting sendRawRequest then fails at once, and its finally removes its own entry.
     */
    private fun failPendingRequests() {
        pendingRequests.values.forEach { it.completeExceptionally(IllegalStateException("Connection lost")) }
    }

    /**
     * Answers are matched first by message_id, then events by event, then the greeting by
     * server_id; text that is not a JSON object is logged and skipped, and an object with none of
     * these keys is ignored. An answer whose request already timed out finds no entry and is
     * dropped.
     */
    private suspend fun handleMessage(text: String) {
        val message = try {
            myJson.parseToJsonElement(text).jsonObject
        } catch (e: Exception) {
            logger.w { "Unreadable message: ${e.message}" }
            return
        }
        when {
            "message_id" in message ->
                pendingRequests[message.getValue("message_id").jsonPrimitive.content]?.complete(message)
            "event" in message -> decodeEvent(message)?.let { _events.emit(it) }
            "server_id" in message -> onServerInfo(myJson.decodeFromJsonElement(message))
        }
    }

    /**
     * An unknown event name fails to decode as EventType. Like a body that does not match its
     * event class, it gives null and is logged rather than thrown.
     */
    private fun decodeEvent(message: JsonObject): Event<*>? = try {
        when (myJson.decodeFromJsonElement<EventType>(message.getValue("event"))) {
            EventType.PLAYER_ADDED -> myJson.decodeFromJsonElement<PlayerAddedEvent>(message)
            EventType.PLAYER_UPDATED -> myJson.decodeFromJsonElement<PlayerUpdatedEvent>(message)
            EventType.PLAYER_REMOVED -> myJson.decodeFromJsonElement<PlayerRemovedEvent>(message)
            EventType.QUEUE_UPDATED -> myJson.decodeFromJsonElement<QueueUpdatedEvent>(message)
            EventType.QUEUE_ITEMS_UPDATED -> myJson.decodeFromJsonElement<QueueItemsUpdatedEvent>(message)
            EventType.QUEUE_TIME_UPDATED -> myJson.decodeFromJsonElement<QueueTimeUpdatedEvent>(message)
            EventType.MEDIA_ITEM_ADDED -> myJson.decodeFromJsonElement<MediaItemAddedEvent>(message)
            EventType.MEDIA_ITEM_UPDATED -> myJson.decodeFromJsonElement<MediaItemUpdatedEvent>(message)
            EventType.MEDIA_ITEM_DELETED -> myJson.decodeFromJsonElement<MediaItemDeletedEvent>(message)
        }
    } catch (e: Exception) {
        logger.d { "Event not handled: ${e.message}" }
        null
    }

    /**
     * The server greets every connection with its info; with a stored token the connection is
     * then authorized, InProgress until the answer (a reconnect is InProgress from its start), so
     * that the LoggedIn that follows is a new state and what loads on it loads again.
     */
    private fun onServerInfo(info: ServerInfo) {
        // Without a token, only the server info is stored and the login state stays as it is.
        val token = settings.token.value ?: return updateConnected(serverInfo = info)
        // InProgress is set together with the server info, before the auth request goes out. On
        // success the user is stored with wasAutoLogin true; a failure keeps the connection with a
        // Failed login.
        updateConnected(info, auth = AuthProcessState.InProgress)
        scope.launch {
            sendRequest<AuthorizationResponse>("auth", mapOf("token" to token))
                .onSuccess { updateConnected(info, it.user, AuthProcessState.LoggedIn, wasAutoLogin = true) }
                .onFailure {
                    updateConnected(info, auth = AuthProcessState.Failed(it.message ?: "Authorization failed"))
                }
        }
    }

    /**
     * Changes the state only while connected. The token is stored only when the server reports
     * success and also sends one.
     */
    suspend fun login(username: String, password: String) {
        updateConnected(auth = AuthProcessState.InProgress)
        sendRequest<LoginResponse>("auth/login", mapOf("username" to username, "password" to password))
            .onSuccess { response ->
                if (response.success && response.token != null) {
                    settings.setToken(response.token)
                    updateConnected(user = response.user, auth = AuthProcessState.LoggedIn, wasAutoLogin = false)
                } else {
                    updateConnected(auth = AuthProcessState.Failed(response.error ?: "Login failed"))
                }
            }
            .onFailure { updateConnected(auth = AuthProcessState.Failed(it.message ?: "Login failed")) }
    }

    /**
     * Changes only a Connected state. Each argument left null keeps the current value, so this can
     * set a field but never clear it. In any other state, as when an answer arrives after the
     * connection was lost, nothing changes.
     */
    private fun updateConnected(
        serverInfo: ServerInfo? = null,
        user: User? = null,
        auth: AuthProcessState? = null,
        wasAutoLogin: Boolean? = null,
    ) {
        _sessionState.update { state ->
            when (state) {
                is SessionState.Connected.Direct -> state.copy(
                    serverInfo = serverInfo ?: state.serverInfo, user = user ?: state.user,
                    authProcessState = auth ?: state.authProcessState,
                    wasAutoLogin = wasAutoLogin ?: state.wasAutoLogin
                )
                is SessionState.Connected.WebRTC -> state.copy(
                    serverInfo = serverInfo ?: state.serverInfo, user = user ?: state.user,
                    authProcessState = auth ?: state.authProcessState,
                    wasAutoLogin = wasAutoLogin ?: state.wasAutoLogin
                )
                else -> state
            }
        }
    }

    /**
     * Sends a command and decodes the result into [T]; an error answer, a lost connection or no
     * answer in time give a failure.
     */
    suspend inline fun <reified T> sendRequest(command: String, args: Map<String, Any?> = emptyMap()): Result<T> =
        sendRawRequest(command, args).mapCatching { myJson.decodeFromJsonElement<T>(it) }

    /**
     * The deferred is registered before sending, so an answer that comes back at once still finds
     * it.
     */
    suspend fun sendRawRequest(command: String, args: Map<String, Any?>): Result<JsonElement> {
        val id = messageIds.incrementAndGet().toString()
        val answer = CompletableDeferred<JsonObject>()
        pendingRequests[id] = answer
        return try {
            // Only top-level nulls are removed: mapOf("a" to null, "b" to listOf(1, null)) gives
            // args {"b":[1,null]}, sent as for example
            // {"message_id":"7","command":"players/all","args":{...}}.
            val message = JsonObject(
                mapOf("message_id" to JsonPrimitive(id), "command" to JsonPrimitive(command), "args" to toJson(args.filterValues { it != null }))
            ).toString()
            // The state is read once at send time; if it is not Connected, the request fails with
            // Not connected.
            when (val state = _sessionState.value) {
                is SessionState.Connected.Direct -> state.session.send(Frame.Text(message))
                is SessionState.Connected.WebRTC -> state.connectionManager.send(message)
                else -> throw IllegalStateException("Not connected")
            }
            // A timeout throws TimeoutCancellationException, which is caught below.
            val result = withTimeout(REQUEST_TIMEOUT_MS) { answer.await() }
            // An error answer becomes a failure carrying its details, or its code, as in Error 5,
            // when details are missing.
            if ("error_code" in result) {
                Result.failure(Exception(result["details"]?.jsonPrimitive?.contentOrNull ?: "Error ${result["error_code"]}"))
            } else {
                // A missing result becomes JsonNull.
                Result.success(result["result"] ?: JsonNull)
            }
        } catch (e: CancellationException) {
            // ensureActive rethrows when the caller itself was cancelled; otherwise the
            // cancellation came from the timeout and is reported as no answer.
            currentCoroutineContext().ensureActive()
            Result.failure(Exception("No answer to $command"))
        } catch (e: Exception) {
            // A connection loss, a send error or an argument that toJson cannot convert ends up
            // here.
            Result.failure(e)
        } finally {
            // The entry is removed on every path, so late answers are dropped and the map does not
            // grow.
            pendingRequests.remove(id)
        }
    }

    /**
     * Lists and maps convert recursively, and map keys use toString; any other type throws, which
     * sendRawRequest turns into a failure.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is JsonElement -> value
        is List<*> -> JsonArray(value.map { toJson(it) })
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        else -> throw IllegalArgumentException("Not a JSON value: $value")
    }

    private companion object {
        const val REQUEST_TIMEOUT_MS = 20_000L
        const val RECONNECT_DELAY_MS = 1_000L
        const val RECONNECT_TIMEOUT_MS = 20_000L
    }
}

/*
 * Models the connection lifecycle as sealed hierarchies, so when-expressions over them are
 * exhaustive. Connected and Reconnecting each split into a direct variant and a WebRTC variant.
 * getConnectionInfo reads the direct target from either.
 */
package io.synolio.client.utils

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.synolio.client.api.ConnectionInfo
import io.synolio.client.data.model.server.ServerInfo
import io.synolio.client.data.model.server.User
import io.synolio.client.webrtc.WebRTCConnectionManager
import io.synolio.client.webrtc.model.RemoteId

/**
 * The state of the connection to the server. Connected and Reconnecting carry what the server
 * told about itself and the logged-in user, so a reconnect keeps them.
 */
sealed class SessionState {
    /**
     * Carries no data, so server info and user are not kept while in this state.
     */
    data object Connecting : SessionState()

    sealed class Connected : SessionState() {
        abstract val serverInfo: ServerInfo?
        abstract val user: User?
        abstract val authProcessState: AuthProcessState
        abstract val wasAutoLogin: Boolean

        /**
         * Holds the live WebSocket session and its target. Server info and user start null and
         * auth starts NotStarted until they are filled in.
         */
        data class Direct(
            val session: DefaultClientWebSocketSession,
            val connectionInfo: ConnectionInfo,
            override val serverInfo: ServerInfo? = null,
            override val user: User? = null,
            override val authProcessState: AuthProcessState = AuthProcessState.NotStarted,
            override val wasAutoLogin: Boolean = false,
        ) : Connected()

        /**
         * Holds the connection manager and the remote ID in place of a session and target, with
         * the same defaults as Direct.
         */
        data class WebRTC(
            val connectionManager: WebRTCConnectionManager,
            val remoteId: RemoteId,
            override val serverInfo: ServerInfo? = null,
            override val user: User? = null,
            override val authProcessState: AuthProcessState = AuthProcessState.NotStarted,
            override val wasAutoLogin: Boolean = false,
        ) : Connected()
    }

    sealed class Reconnecting : SessionState() {
        abstract val serverInfo: ServerInfo?
        abstract val user: User?
        abstract val authProcessState: AuthProcessState
        abstract val wasAutoLogin: Boolean

        /**
         * Unlike Connected, these variants hold no session or manager and every field must be
         * given, so nothing silently resets to a default.
         */
        data class Direct(
            val connectionInfo: ConnectionInfo,
            override val serverInfo: ServerInfo?,
            override val user: User?,
            override val authProcessState: AuthProcessState,
            override val wasAutoLogin: Boolean,
        ) : Reconnecting()

        data class WebRTC(
            val remoteId: RemoteId,
            override val serverInfo: ServerInfo?,
            override val user: User?,
            override val authProcessState: AuthProcessState,
            override val wasAutoLogin: Boolean,
        ) : Reconnecting()
    }

    /**
     * The settings screen checks only this parent type, so every subtype hides its Disconnect
     * button.
     */
    sealed class Disconnected : SessionState() {
        data object Initial : Disconnected()
        data object ByUser : Disconnected()
        data object NoServerData : Disconnected()
        data class Error(val exception: Exception) : Disconnected()
    }
}

/**
 * InProgress disables the login button, LoggedIn replaces the form with the user's name, and
 * Failed carries the text shown under the form.
 */
sealed class AuthProcessState {
    data object NotStarted : AuthProcessState()
    data object InProgress : AuthProcessState()
    data object LoggedIn : AuthProcessState()
    data class Failed(val reason: String) : AuthProcessState()
}

/**
 * Only the two direct variants carry a ConnectionInfo; WebRTC, Connecting and Disconnected states
 * give null.
 */
fun SessionState.getConnectionInfo(): ConnectionInfo? = when (this) {
    is SessionState.Connected.Direct -> connectionInfo
    is SessionState.Reconnecting.Direct -> connectionInfo
    else -> null
}

/*
 * Makes a single reconnect attempt to the stored host and port, choosing wss or ws by
 * connection.isTls. Once the socket opens, the state becomes Connected.Direct, carrying over the
 * server info, user, auth progress and auto-login flag from the Reconnecting state given at
 * construction, and then messages are read. Unlike the direct session handlers, it does not write
 * the last connection mode. Any exception is logged and swallowed.
 */
package io.synolio.client.api

import co.touchlab.kermit.Logger
import io.ktor.client.plugins.websocket.ws
import io.ktor.client.plugins.websocket.wss
import io.ktor.http.HttpMethod
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class ReconnectAttempt(
    private val connection: ConnectionInfo,
    private val serviceClient: ServiceClient,
    private val currentState: SessionState
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Try to reconnect; on failure the state stays Reconnecting.
        try {
            if (connection.isTls) {
                serviceClient.client.wss(
                    method = HttpMethod.Get,
                    host = connection.host, port = connection.port,
                    path = "/ws"
                ) {
                    // currentState must be a Reconnecting state; otherwise this cast throws and
                    // the catch below only logs it.
                    val reconnecting = currentState as SessionState.Reconnecting
                    serviceClient._sessionState.update {
                        SessionState.Connected.Direct(
                            this, connection, reconnecting.serverInfo,
                            reconnecting.user, reconnecting.authProcessState,
                            reconnecting.wasAutoLogin
                        )
                    }
                    // Runs inside the websocket block, so the socket stays open only until this
                    // call returns.
                    serviceClient.listenForMessages()
                }
            } else {
                serviceClient.client.ws(
                    method = HttpMethod.Get,
                    host = connection.host, port = connection.port,
                    path = "/ws"
                ) {
                    val reconnecting = currentState as SessionState.Reconnecting
                    serviceClient._sessionState.update {
                        SessionState.Connected.Direct(
                            this, connection, reconnecting.serverInfo,
                            reconnecting.user, reconnecting.authProcessState,
                            reconnecting.wasAutoLogin
                        )
                    }
                    serviceClient.listenForMessages()
                }
            }
        } catch (e: Exception) {
            // The state is not touched here; a null e.message is printed as "null" by the
            // template.
            Logger.withTag("ServiceClient").w(
                "Reconnect attempt failed (staying in Reconnecting): ${e.message}")
        }
    }
}

package io.synolio.client.api

import io.ktor.client.plugins.websocket.ws
import io.ktor.client.plugins.websocket.wss
import io.ktor.http.HttpMethod
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

/**
 * Any exception from the handshake or the session block becomes an Error state, except the
 * cancellation of a disconnect. Only its message is kept, so the original stack trace and cause
 * are lost.
 */
internal suspend fun connectAttempt(connection: ConnectionInfo, serviceClient: ServiceClient) {
    try {
        // The TLS flag picks both the wss call and the TLS session block. Both variants use the
        // same host, port and "/ws" path.
        if (connection.isTls) {
            serviceClient.client.wss(
                method = HttpMethod.Get,
                host = connection.host,
                port = connection.port,
                path = "/ws",
                block = connectTlsBlock(serviceClient, connection)
            )
        } else {
            serviceClient.client.ws(
                method = HttpMethod.Get,
                host = connection.host,
                port = connection.port,
                path = "/ws",
                block = connectBlock(serviceClient, connection)
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        serviceClient._sessionState.update {
            SessionState.Disconnected.Error(Exception("Connection failed: ${e.message}"))
        }
    }
}

/*
 * Publishes a just-opened websocket session as a direct connection, stores "direct" as the last
 * mode, then listens for messages on it.
 */
package io.synolio.client.api

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.flow.update

internal class DirectWsSession(
    private val serviceClient: ServiceClient,
    private val connection: ConnectionInfo
) : suspend (DefaultClientWebSocketSession).() -> Unit {
    override suspend fun invoke(session: DefaultClientWebSocketSession) {
        serviceClient._sessionState.update { SessionState.Connected.Direct(session,connection) }
        // SessionStateCollector reads this mode on Disconnected.Initial to reconnect.
        serviceClient.settings.setLastConnectionMode("direct")
        serviceClient.listenForMessages()
    }

}

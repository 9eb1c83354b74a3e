/*
 * Serializable event that carries an updated server-side player record in data, with the JSON key
 * object_id mapped to the nullable objectId.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.client.Player
import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerPlayer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayerUpdatedEvent(
    override val event: EventType,
    @SerialName("object_id")
    override val objectId: String? = null,
    override val data: ServerPlayer
) : Event<ServerPlayer> {
    /**
     * Builds the client Player from data through Player.toPlayer each time it is called, so the
     * result is never cached.
     */
    fun player() = Player.toPlayer(data)
}

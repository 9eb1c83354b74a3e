/*
 * Deserializes a server event announcing an added player, and converts its ServerPlayer payload
 * into the client Player model when asked.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.client.Player
import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerPlayer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayerAddedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String? = null,
    override val data: ServerPlayer,
) : Event<ServerPlayer> {

    /**
     * Converts on every call; this class caches no result.
     */
    fun player(): Player {
        return Player.toPlayer(data)
    }
}

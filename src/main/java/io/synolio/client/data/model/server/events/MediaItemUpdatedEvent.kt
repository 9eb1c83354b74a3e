/*
 * Deserializes a server event announcing an updated media item, whose payload is typed as
 * ServerMediaItem through the generic Event interface.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerMediaItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaItemUpdatedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String,
    override val data: ServerMediaItem
) : Event<ServerMediaItem>

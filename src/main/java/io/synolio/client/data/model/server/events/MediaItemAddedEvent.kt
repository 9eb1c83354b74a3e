/*
 * Holds a server event that carries a ServerMediaItem payload, decoded by kotlinx.serialization as
 * an Event.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerMediaItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key object_id fills objectId, while event and data use their property names as keys.
 */
@Serializable
data class MediaItemAddedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String,
    override val data: ServerMediaItem,
) : Event<ServerMediaItem>

/*
 * Holds a server event with the same fields and JSON keys as MediaItemAddedEvent; only the Kotlin
 * type differs.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerMediaItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The payload is a whole ServerMediaItem rather than just an id, and object_id fills objectId.
 */
@Serializable
data class MediaItemDeletedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String,
    override val data: ServerMediaItem,
) : Event<ServerMediaItem>

/*
 * Models a server event carrying MediaItemPlayedData, implementing the generic Event contract for
 * that payload type.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The object_id key may be absent from the input, in which case objectId decodes to null.
 */
@Serializable
data class MediaItemPlayedEvent(
    override val event: EventType,
    @SerialName("object_id")
    override val objectId: String? = null,
    override val data: MediaItemPlayedData
): Event<MediaItemPlayedData>

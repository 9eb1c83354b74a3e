/*
 * Holds a deserialized server event whose payload is a Double; objectId defaults to null, so JSON
 * without an object_id key still decodes.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueueTimeUpdatedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String? = null,
    override val data: Double
) : Event<Double> {
}

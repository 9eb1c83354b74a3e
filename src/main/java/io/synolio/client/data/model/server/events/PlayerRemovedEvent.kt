/*
 * Serializable event for a removed player: the JSON key object_id maps to objectId, and data falls
 * back to an empty string when the payload omits it.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayerRemovedEvent(
    override val event: EventType,
    @SerialName("object_id")
    override val objectId: String? = null,
    override val data: String = ""
) : Event<String>

/*
 * Holds a deserialized server event carrying a ServerQueue payload, with the JSON key object_id
 * read into objectId.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.client.QueueInfo
import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerQueue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueueItemsUpdatedEvent(
    override val event: EventType,
    @SerialName("object_id") override val objectId: String,
    override val data: ServerQueue
): Event<ServerQueue> {

    /**
     * Converts the payload through QueueInfo.toQueue anew on every call; nothing is cached here.
     */
    fun queue() = QueueInfo.toQueue(data)
}

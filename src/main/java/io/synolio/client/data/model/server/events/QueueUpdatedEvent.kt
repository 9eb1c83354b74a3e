package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.client.QueueInfo
import io.synolio.client.data.model.server.EventType
import io.synolio.client.data.model.server.ServerQueue
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Queue state update event
 */
@Serializable
data class QueueUpdatedEvent(
    override val event: EventType,
    @SerialName("object_id")
    override val objectId: String? = null,
    override val data: ServerQueue
) : Event<ServerQueue> {

    /**
     * Get the queue info from this event
     */
    fun queue(): QueueInfo = QueueInfo.toQueue(data)
}

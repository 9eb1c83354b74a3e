/*
 * Names the server's event kinds. Each serial name is the string in a message's event field, and
 * ServiceClient picks the event class by it; an unlisted name fails to decode.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EventType {
    @SerialName("player_added") PLAYER_ADDED,
    @SerialName("player_updated") PLAYER_UPDATED,
    @SerialName("player_removed") PLAYER_REMOVED,
    @SerialName("queue_updated") QUEUE_UPDATED,
    @SerialName("queue_items_updated") QUEUE_ITEMS_UPDATED,
    @SerialName("queue_time_updated") QUEUE_TIME_UPDATED,
    @SerialName("media_item_added") MEDIA_ITEM_ADDED,
    @SerialName("media_item_updated") MEDIA_ITEM_UPDATED,
    @SerialName("media_item_deleted") MEDIA_ITEM_DELETED,
}

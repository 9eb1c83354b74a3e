package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A player's queue; its id is the player's id.
 */
@Serializable
data class ServerQueue(
    @SerialName("queue_id") val queueId: String,
    @SerialName("current_item") val currentItem: ServerMediaItem? = null,
    @SerialName("elapsed_time") val elapsedTime: Double = 0.0,
)

/*
 * Each value encodes as its lowercase serial name, such as replace_next for REPLACE_NEXT.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where played media goes in a player's queue.
 */
@Serializable
enum class QueueOption {
    @SerialName("play") PLAY,
    @SerialName("replace") REPLACE,
    @SerialName("next") NEXT,
    @SerialName("replace_next") REPLACE_NEXT,
    @SerialName("add") ADD,
}

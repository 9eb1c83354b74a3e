package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

/**
 * Stream start message
 */
@Serializable
data class StreamStartMessage(
    override val type: String = "stream/start",
    val payload: StreamStartPayload
) : SendspinMessage

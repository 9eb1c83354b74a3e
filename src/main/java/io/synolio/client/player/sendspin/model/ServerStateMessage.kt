package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Server → Client: state message. The payload is kept as raw JSON.
 */
@Serializable
data class ServerStateMessage(
    override val type: String = "server/state",
    val payload: JsonElement? = null,
) : SendspinMessage

/*
 * Serializable SendspinMessage carrying a ClientStatePayload, with type defaulting to
 * "client/state".
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ClientStateMessage(
    override val type: String = "client/state",
    val payload: ClientStatePayload,
) : SendspinMessage

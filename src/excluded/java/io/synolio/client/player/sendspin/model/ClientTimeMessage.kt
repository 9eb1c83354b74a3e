/*
 * Serializable SendspinMessage carrying a ClientTimePayload, with type defaulting to
 * "client/time".
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ClientTimeMessage(
    override val type: String = "client/time",
    val payload: ClientTimePayload,
) : SendspinMessage

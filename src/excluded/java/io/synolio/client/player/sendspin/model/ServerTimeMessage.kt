/*
 * Serializable Sendspin message wrapping a server time payload.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

/**
 * The type defaults to "server/time", so only payload must be supplied.
 */
@Serializable
data class ServerTimeMessage(
    override val type: String = "server/time",
    val payload: ServerTimePayload
) : SendspinMessage

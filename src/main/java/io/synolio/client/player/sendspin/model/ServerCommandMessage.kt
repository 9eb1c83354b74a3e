/*
 * Serializable server command message, whose type defaults to "server/command", wrapping the
 * ServerCommandPayload it carries.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerCommandMessage(
    override val type: String = "server/command",
    val payload: ServerCommandPayload
) : SendspinMessage

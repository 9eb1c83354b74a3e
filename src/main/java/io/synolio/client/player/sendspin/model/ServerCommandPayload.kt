/*
 * Serializable payload of a ServerCommandMessage, holding only the PlayerCommandObject the command
 * targets.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerCommandPayload(
    val player: PlayerCommandObject
)

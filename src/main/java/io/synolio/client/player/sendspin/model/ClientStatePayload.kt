/*
 * Serializable client-state body whose player field holds a PlayerStateObject or null.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ClientStatePayload(
    val player: PlayerStateObject?
)

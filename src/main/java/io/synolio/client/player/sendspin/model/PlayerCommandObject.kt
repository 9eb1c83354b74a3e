/*
 * Serializable player command: a command string plus optional volume and mute fields.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerCommandObject(
    val command: String,
    val volume: Int? = null,
    val mute: Boolean? = null,
)

/*
 * Decodes a player; state is optional and is null when missing. Player copies these fields.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerPlayer(
    @SerialName("player_id") val playerId: String,
    @SerialName("display_name") val displayName: String,
    val state: String? = null,
)

/*
 * Keeps only the player fields the screens use; toPlayer copies them from the decoded server
 * player.
 */
package io.synolio.client.data.model.client

import io.synolio.client.data.model.server.ServerPlayer

data class Player(
    val id: String,
    val displayName: String,
    val state: String?,
) {
    companion object {
        fun toPlayer(player: ServerPlayer) = Player(player.playerId, player.displayName, player.state)
    }
}

/*
 * Pairs a player with its queue in the list MainDataSource keeps.
 */
package io.synolio.client.data.model.client

/**
 * A player with its queue; queueInfo is null until the server has sent the queue.
 */
data class PlayerData(
    val player: Player,
    val queueInfo: QueueInfo? = null,
) {
    val playerId get() = player.id
}

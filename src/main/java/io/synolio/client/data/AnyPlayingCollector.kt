package io.synolio.client.data

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState

/**
 * FlowCollector that transforms upstream emissions.
 * Checks if any player in the list has a current queue item and forwards that status.
 */
class AnyPlayingCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<DataState.Data<List<PlayerData>>> {

    override suspend fun emit(
        value: DataState.Data<List<PlayerData>>
    ) {
        // An empty player list gives false, and a player with null queueInfo counts as not
        // playing.
        val anyPlaying = value.data.any { player ->
            player.queueInfo?.currentItem != null
        }
        // Emits for every upstream value, so repeated equal results are not collapsed.
        downstream.emit(anyPlaying)
    }
}

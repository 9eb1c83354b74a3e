package io.synolio.client.data

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState

/**
 * Flow wrapper over Data states of players.
 * Emits true if any player has a current queue item.
 */
class AnyPlayingFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<DataState.Data<List<PlayerData>>>
) : kotlinx.coroutines.flow.Flow<Boolean> {

    /**
     * Each collect call collects upstream anew through its own AnyPlayingCollector, so no state is
     * shared between collectors.
     */
    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<Boolean>
    ) {
        upstream.collect(
            AnyPlayingCollector(collector)
        )
    }
}

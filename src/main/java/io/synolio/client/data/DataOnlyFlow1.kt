/*
 * Exposes only the Data states of a player-list state flow by routing each upstream emission
 * through DataOnlyCollector1.
 */
package io.synolio.client.data

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataOnlyFlow1(
    private val upstream: Flow<DataState<List<PlayerData>>>
) : Flow<DataState.Data<List<PlayerData>>> {

    override suspend fun collect(
        collector: FlowCollector<DataState.Data<List<PlayerData>>>
    ) {
        // Every collect call collects upstream anew.
        upstream.collect(DataOnlyCollector1(collector))
    }
}

/*
 * Passes through only the Data states of an upstream player-list flow, using DataOnlyCollector3 to
 * drop every other state.
 */
package io.synolio.client.data

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState

class DataOnlyFlow3(
    private val upstream: kotlinx.coroutines.flow.Flow<DataState<List<PlayerData>>>
) : kotlinx.coroutines.flow.Flow<DataState.Data<List<PlayerData>>> {

    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<DataState.Data<List<PlayerData>>>
    ) {
        // A fresh collector wraps each downstream collector.
        upstream.collect(
            DataOnlyCollector3(collector)
        )
    }
}

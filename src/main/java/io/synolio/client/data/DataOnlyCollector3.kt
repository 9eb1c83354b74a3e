package io.synolio.client.data

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState

/**
 * FlowCollector that transforms upstream emissions.
 * Filters out non-Data states and forwards only Data.
 */
class DataOnlyCollector3(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<DataState.Data<List<PlayerData>>>
) : kotlinx.coroutines.flow.FlowCollector<DataState<List<PlayerData>>> {

    override suspend fun emit(value: DataState<List<PlayerData>>) {
        // Other states are dropped silently, so downstream sees nothing until the first Data value
        // arrives.
        if (value is DataState.Data) {
            downstream.emit(value)
        }
    }
}

/*
 * Forwards the player list from each data-carrying state and ignores all other states.
 */
package io.synolio.client.services

import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.ui.compose.common.DataState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerListFlow(private val source: Flow<DataState<*>>) : Flow<List<PlayerData>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<PlayerData>>) {
        // Null data is also skipped; the erased cast checks only for a List, not its element
        // types.
        source.collect { value ->
            (value as? DataState.Data<*>)?.data
                ?.let { it as List<PlayerData> }
                ?.let { collector.emit(it) }
        }
    }

}

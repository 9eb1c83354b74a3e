/*
 * Emits, for every upstream player list, whether it holds more than one player.
 */
package io.synolio.client.services

import io.synolio.client.data.model.client.PlayerData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasMultiplePlayersFlow(private val source: Flow<List<PlayerData>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Empty and single-player lists both give false.
        source.collect { value ->
            collector.emit(value.size > 1)
        }
    }

}

/*
 * Narrows each upstream player list to players whose queue info has a current item, emitting one
 * list per input.
 */
package io.synolio.client.services

import io.synolio.client.data.model.client.PlayerData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QueuedPlayersFlow(private val source: Flow<List<PlayerData>>) : Flow<List<PlayerData>> {
    override suspend fun collect(collector: FlowCollector<List<PlayerData>>) {
        // An empty result is still emitted.
        source.collect { value ->
            collector.emit(value.filter { it.queueInfo?.currentItem != null })
        }
    }
}

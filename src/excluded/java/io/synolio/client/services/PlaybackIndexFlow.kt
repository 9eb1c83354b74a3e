package io.synolio.client.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each source value to a player index through the service, dropping values without one.
class PlaybackIndexFlow(
    private val source: Flow<Any?>,
    private val service: MainMediaPlaybackService,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collection wraps its own downstream collector in a new PlaybackIndexCollector, so
        // collections stay independent.
        source.collect(PlaybackIndexCollector(collector, service))
    }
}

/*
 * On each collect, subscribes to the upstream state flow through a new TabSearchFilterCollector,
 * yielding one tab's query and filter pairs.
 */
package io.synolio.client.ui.compose.library

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TabSearchFilterFlow(
    private val upstream: Flow<LibraryViewModel.State>,
    private val tab: LibraryViewModel.Tab,
) : Flow<Pair<String, Boolean?>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, Boolean?>>) {
        upstream.collect(TabSearchFilterCollector(collector, tab))
    }
}

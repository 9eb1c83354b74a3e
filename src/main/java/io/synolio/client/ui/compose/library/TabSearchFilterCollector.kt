/*
 * Turns each full library state into the search query and favorites filter pair for one tab, and
 * forwards that pair downstream.
 */
package io.synolio.client.ui.compose.library

import kotlinx.coroutines.flow.FlowCollector

class TabSearchFilterCollector(
    private val downstream: FlowCollector<Pair<String, Boolean?>>,
    private val tab: LibraryViewModel.Tab,
    ) : FlowCollector<LibraryViewModel.State> {
    override suspend fun emit(value: LibraryViewModel.State) {
        val tabState = value.tabs.find { it.tab == tab }
        // A tab missing from state.tabs falls back to an empty query and a null filter.
        val newQuery = tabState?.searchQuery ?: ""
        // The favorites filter is either "only favorites" (true) or not applied (null)
        val newFilter = if (tabState?.onlyFavorites == true)
            true
        else
            null
        // For example, query "jazz" with onlyFavorites false emits ("jazz", null).
        downstream.emit(Pair(newQuery, newFilter))
    }
}

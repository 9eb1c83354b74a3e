/*
 * Reloads one tab each time a search and filter pair arrives. The pair's contents are never read,
 * so any emission triggers a reload. The tab fixed at construction picks which load method runs.
 */
package io.synolio.client.ui.compose.library

import kotlinx.coroutines.flow.FlowCollector

class TabReloadCollector(
    private val tab: LibraryViewModel.Tab,
    private val viewModel: LibraryViewModel
) : FlowCollector<Pair<String, Boolean?>> {
    override suspend fun emit(searchFilter: Pair<String, Boolean?>) {
        when (tab) {
            LibraryViewModel.Tab.ARTISTS -> viewModel.loadArtists()
            LibraryViewModel.Tab.ALBUMS -> viewModel.loadAlbums()
            LibraryViewModel.Tab.TRACKS -> viewModel.loadTracks()
            LibraryViewModel.Tab.PLAYLISTS -> viewModel.loadPlaylists()
            LibraryViewModel.Tab.PODCASTS -> viewModel.loadPodcasts()
            LibraryViewModel.Tab.RADIOS -> viewModel.loadRadios()
        }
    }
}

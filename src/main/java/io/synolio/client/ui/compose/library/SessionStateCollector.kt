/*
 * Stores each session state in the view model's connection field. On every Connected state it also
 * resets the TRACKS tab to NoData and then requests loads for all six library tabs.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SessionStateCollector(private val viewModel: LibraryViewModel) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        // This runs before the Connected check, so every state, connected or not, is recorded.
        // Non-connected states start no loads.
        viewModel._state.update { oldState -> oldState.copy(connection = value) }
        if (value is SessionState.Connected) {
            // Runs before the load calls, so the TRACKS tab's load replaces this NoData.
            viewModel.updateTabState(LibraryViewModel.Tab.TRACKS, DataState.NoData())
            viewModel.loadArtists()
            viewModel.loadAlbums()
            viewModel.loadTracks()
            viewModel.loadPlaylists()
            viewModel.loadPodcasts()
            viewModel.loadRadios()
        }
    }
}

/*
 * Draws the search field, a library-only checkbox, and results grouped into sections. The query,
 * the flag and the results all live in SearchViewModel. Edits are passed straight to it, and this
 * screen only renders whatever results state it exposes.
 */
package io.synolio.client.ui.compose.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.common.ItemActions
import io.synolio.client.ui.compose.common.MediaItemRow
import org.koin.compose.viewmodel.koinViewModel

/**
 * Fixed section order, each media type paired with its header: tracks first, then artists, albums,
 * playlists, podcasts and radio. Result groups of any media type missing from this list are never
 * shown.
 */
private val sections = listOf(
    MediaType.TRACK to ComposableSingletonsSearchScreenKt.tracksHeader,
    MediaType.ARTIST to ComposableSingletonsSearchScreenKt.artistsHeader,
    MediaType.ALBUM to ComposableSingletonsSearchScreenKt.albumsHeader,
    MediaType.PLAYLIST to ComposableSingletonsSearchScreenKt.playlistsHeader,
    MediaType.PODCAST to ComposableSingletonsSearchScreenKt.podcastsHeader,
    MediaType.RADIO to ComposableSingletonsSearchScreenKt.radioHeader,
)

@Composable
fun SearchScreen(actions: ItemActions, onBack: () -> Unit, onItemClick: (AppMediaItem) -> Unit) {
    val viewModel = koinViewModel<SearchViewModel>()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val libraryOnly by viewModel.libraryOnly.collectAsStateWithLifecycle()
    val results by viewModel.results.collectAsStateWithLifecycle()
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back is left to the caller; this screen keeps no navigation state of its own.
            IconButton(onBack, content = ComposableSingletonsSearchScreenKt.backIcon)
            OutlinedTextField(
                query, viewModel::setQuery, Modifier.weight(1f).padding(end = 12.dp),
                placeholder = { Text("Search") }, singleLine = true,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The new checked value goes straight to setLibraryOnly, and the view model searches
            // again if the query is not empty.
            Checkbox(libraryOnly, viewModel::setLibraryOnly)
            ComposableSingletonsSearchScreenKt.libraryOnlyLabel()
        }
        // NoData, meaning a blank query, shows nothing below the inputs; Loading shows
        // "Searching…" instead of the grid.
        when (val state = results) {
            DataState.Loading -> Text("Searching…", Modifier.padding(12.dp))
            is DataState.Error -> Text(state.message, Modifier.padding(12.dp))
            is DataState.NoData -> {}
            is DataState.Data -> LazyVerticalGrid(GridCells.Adaptive(280.dp)) {
                // Each section with results gets a full-width header followed by its rows, and
                // empty sections are skipped entirely. If only tracks and albums were found, two
                // headers appear, tracks first.
                sections.forEach { (type, header) ->
                    val items = state.data[type].orEmpty()
                    if (items.isNotEmpty()) {
                        item(span = { GridItemSpan(maxLineSpan) }, content = header)
                        // Rows are keyed by uri, and every click is passed to onItemClick whatever
                        // the item type.
                        items(items, key = { it.uri }) { item -> MediaItemRow(item, actions) { onItemClick(item) } }
                    }
                }
            }
        }
    }
}

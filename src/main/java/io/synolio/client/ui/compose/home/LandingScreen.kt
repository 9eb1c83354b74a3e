/*
 * Builds the home landing list: a wrapping row of chips that open the library sections or search,
 * a "Recommendations" title, and then the view model's recommendations as media rows.
 * Recommendations are collected with the lifecycle, so collection pauses while the screen is not
 * at least started. A click on a playable recommendation goes to a handler built around the view
 * model. Any other item goes back to the caller through onItemClick.
 */
package io.synolio.client.ui.compose.home

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.common.ItemActions
import io.synolio.client.ui.compose.common.MediaItemRow

/**
 * Fixed chip order. The Search entry is the only one with a null media type, so a receiver of
 * onLibraryItemClick can tell it apart from the library sections by that null.
 */
private val libraryItems = listOf(
    LibraryItem("Artists", Icons.Default.Person, MediaType.ARTIST),
    LibraryItem("Albums", Icons.Default.Album, MediaType.ALBUM),
    LibraryItem("Tracks", Icons.Default.MusicNote, MediaType.TRACK),
    LibraryItem("Playlists", Icons.AutoMirrored.Filled.QueueMusic, MediaType.PLAYLIST),
    LibraryItem("Podcasts", Icons.Default.Podcasts, MediaType.PODCAST),
    LibraryItem("Radio", Icons.Default.Radio, MediaType.RADIO),
    LibraryItem("Search", Icons.Default.Search, null),
)

@Composable
fun LandingScreen(
    viewModel: HomeScreenViewModel,
    actions: ItemActions,
    onItemClick: (AppMediaItem) -> Unit,
    onLibraryItemClick: (LibraryItem) -> Unit,
) {
    val recommendations by viewModel.recommendations.collectAsStateWithLifecycle()
    // Remembered with the view model as key. The same handler instance survives recompositions and
    // is rebuilt only when a different view model is passed in.
    val onRecommendationClick = remember(viewModel) { RecommendationItemClick(viewModel) }
    LazyColumn {
        item {
            FlowRow(Modifier.padding(horizontal = 12.dp)) {
                libraryItems.forEach { libraryItem ->
                    AssistChip(
                        onClick = { onLibraryItemClick(libraryItem) },
                        label = { Text(libraryItem.name) },
                        leadingIcon = { Icon(libraryItem.icon, null) },
                        modifier = Modifier.padding(end = 8.dp),
                    )
                }
            }
        }
        item { Text("Recommendations", Modifier.padding(12.dp), style = MaterialTheme.typography.titleMedium) }
        // Only Data and Error add items, so while loading or with no data just the chips and the
        // title show. Rows are keyed by uri, and LazyColumn needs these keys to be unique within
        // the list.
        when (val state = recommendations) {
            is DataState.Data -> items(state.data, key = { it.uri }) { item ->
                MediaItemRow(item, actions) {
                    // Playable items go to the recommendation handler. Everything else, for
                    // example an artist or album, is handed to the caller's onItemClick.
                    if (item is PlayableItem) onRecommendationClick(item) else onItemClick(item)
                }
            }
            is DataState.Error -> item { Text(state.message, Modifier.padding(12.dp)) }
            else -> {}
        }
    }
}

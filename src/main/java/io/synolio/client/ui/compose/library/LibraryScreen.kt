/*
 * Shows one library tab at a time: a scrollable tab row, a search field and a favourites chip
 * bound to that tab's state in LibraryViewModel, and the tab's items in an adaptive grid. The
 * selected tab is local saveable state, while each tab's query, filter and loaded data live in the
 * view model. Switching tabs therefore keeps every tab's own filter and list. Toast messages from
 * the view model are collected into a local ToastState, which ToastHost draws over the content.
 */
package io.synolio.client.ui.compose.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.common.ItemActions
import io.synolio.client.ui.compose.common.MediaItemRow
import io.synolio.client.ui.compose.common.ToastHost
import io.synolio.client.ui.compose.common.ToastState
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LibraryScreen(type: MediaType, actions: ItemActions, onItemClick: (AppMediaItem) -> Unit) {
    val viewModel = koinViewModel<LibraryViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The starting tab is the Tab whose media type equals type, and first throws when no Tab has
    // that type. The choice is saved across recreation, and because the saveable has no keys, a
    // later change of type does not move the selection.
    var selected by rememberSaveable { mutableStateOf(LibraryViewModel.Tab.entries.first { it.mediaType == type }) }
    val toastState = remember { ToastState() }
    // Keyed on the view model, so collection restarts only for a different instance and stops when
    // the screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.toasts.collect(ToastCollector(toastState)) }
    // These four handlers are remembered with onItemClick as key, so they are rebuilt only when
    // the caller passes a new callback.
    val onArtistClick = remember(onItemClick) { ArtistItemClick1(onItemClick) }
    val onAlbumClick = remember(onItemClick) { AlbumItemClick1(onItemClick) }
    val onPlaylistClick = remember(onItemClick) { PlaylistItemClick1(onItemClick) }
    val onPodcastClick = remember(onItemClick) { PodcastItemClick1(onItemClick) }
    Box {
        Column {
            // The selected index is the enum ordinal, which lines up with the order of Tab.entries
            // used to build the tabs below.
            PrimaryScrollableTabRow(selectedTabIndex = selected.ordinal) {
                LibraryViewModel.Tab.entries.forEach { tab ->
                    Tab(selected == tab, onClick = { selected = tab }, text = { Text(tab.title()) })
                }
            }
            // The view model builds tabs from Tab.entries, so there is always exactly one TabState
            // for the selected tab and first does not throw.
            val tabState = state.tabs.first { it.tab == selected }
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each edit goes to setSearchQuery for the selected tab; the field shows the query
                // held in the view model, not a local copy.
                OutlinedTextField(
                    tabState.searchQuery, { viewModel.setSearchQuery(selected, it) }, Modifier.weight(1f),
                    label = { Text("Search ${selected.title()}") }, singleLine = true,
                )
                // Toggling writes the inverse of the tab's current flag, so the view model stays
                // the single source of the value.
                FilterChip(
                    tabState.onlyFavorites, { viewModel.setOnlyFavorites(selected, !tabState.onlyFavorites) },
                    label = { Text("Favorites") }, modifier = Modifier.padding(start = 8.dp),
                )
            }
            // Covers all four data states; NoData shows "No items" here, unlike the landing
            // screen, which shows nothing.
            when (val data = tabState.dataState) {
                DataState.Loading -> Text("Loading…", Modifier.padding(12.dp))
                is DataState.Error -> Text(data.message, Modifier.padding(12.dp))
                is DataState.NoData -> Text("No items", Modifier.padding(12.dp))
                is DataState.Data -> LazyVerticalGrid(GridCells.Adaptive(280.dp)) {
                    val items = data.data
                    // Key, span and content type are all computed from the same items list by
                    // index. A track spans the whole line, so tracks list one per row, while other
                    // items take one cell each.
                    items(
                        items.size,
                        key = ItemKey({ (it as AppMediaItem).uri }, items),
                        span = ItemSpan({ GridItemSpan(if (it is AppMediaItem.Track) maxLineSpan else 1) }, items),
                        contentType = ItemContentType(ItemsNullKey, items),
                    ) { index ->
                        val item = items[index]
                        MediaItemRow(item, actions) {
                            // Artists, albums, playlists and podcasts go to their own remembered
                            // handlers; tracks, radios and any other subtype go straight to
                            // onItemClick.
                            when (item) {
                                is AppMediaItem.Artist -> onArtistClick(item)
                                is AppMediaItem.Album -> onAlbumClick(item)
                                is AppMediaItem.Playlist -> onPlaylistClick(item)
                                is AppMediaItem.Podcast -> onPodcastClick(item)
                                else -> onItemClick(item)
                            }
                        }
                    }
                }
            }
        }
        // Placed after the Column inside the Box, so toasts draw on top of the tab content.
        ToastHost(toastState)
    }
}

/**
 * Turns an enum name into a label, for example PLAYLISTS becomes "Playlists", which the search
 * field also uses as "Search Playlists".
 */
private fun LibraryViewModel.Tab.title() = name.lowercase().replaceFirstChar { it.uppercase() }

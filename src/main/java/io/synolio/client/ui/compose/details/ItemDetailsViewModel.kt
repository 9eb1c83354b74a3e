/*
 * Loads the children of one item from the server and publishes them as a DataState that starts as
 * Loading.
 */
package io.synolio.client.ui.compose.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.ServerMediaItem
import io.synolio.client.ui.compose.common.DataState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * What an item holds: an artist's albums, an album's or playlist's tracks, a podcast's episodes.
 */
class ItemDetailsViewModel(private val serviceClient: ServiceClient) : ViewModel() {
    private val _children = MutableStateFlow<DataState<List<AppMediaItem>>>(DataState.Loading)
    val children: StateFlow<DataState<List<AppMediaItem>>> = _children.asStateFlow()

    fun load(item: AppMediaItem) {
        // The item's kind picks the command; any other kind, such as a track, sets NoData and
        // sends nothing.
        val command = when (item) {
            is AppMediaItem.Artist -> "music/artists/artist_albums"
            is AppMediaItem.Album -> "music/albums/album_tracks"
            is AppMediaItem.Playlist -> "music/playlists/playlist_tracks"
            is AppMediaItem.Podcast -> "music/podcasts/podcast_episodes"
            else -> {
                _children.value = DataState.NoData()
                return
            }
        }
        viewModelScope.launch {
            // The state is not set back to Loading first, so an earlier result stays on screen
            // until the reply arrives. Entries that toAppMediaItem maps to null are dropped, and a
            // failure with no message shows "Loading failed".
            _children.value = serviceClient.sendRequest<List<ServerMediaItem>>(command, mapOf("item_id" to item.itemId))
                .fold(
                    { items -> DataState.Data(items.mapNotNull { AppMediaItem.toAppMediaItem(it) }) },
                    { DataState.Error(it.message ?: "Loading failed") }
                )
        }
    }
}

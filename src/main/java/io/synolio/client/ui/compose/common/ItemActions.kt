package io.synolio.client.ui.compose.common

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.server.QueueOption

/**
 * What an item's menu can do, handed from the home screen to every list of items.
 */
data class ItemActions(
    val onFavoriteClick: (AppMediaItem) -> Unit,
    val onLibraryClick: (AppMediaItem) -> Unit,
    val loadEditablePlaylists: suspend () -> List<AppMediaItem.Playlist>,
    val onAddToPlaylist: (AppMediaItem, AppMediaItem.Playlist) -> Unit,
    val onPlayOption: (PlayableItem, QueueOption, Boolean) -> Unit,
)

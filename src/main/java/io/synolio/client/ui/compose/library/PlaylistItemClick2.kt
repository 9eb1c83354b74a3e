/*
 * Narrows a general media-item click handler to playlists, forwarding each playlist it receives
 * unchanged.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class PlaylistItemClick2(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Playlist) -> Unit {
    override fun invoke(playlist: AppMediaItem.Playlist) = onItemClick(playlist)
}

/*
 * Wraps a handler taking any AppMediaItem as a function that accepts playlists and passes each one
 * on.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class PlaylistItemClick1(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Playlist) -> Unit {
    override fun invoke(playlist: AppMediaItem.Playlist) = onItemClick(playlist)
}

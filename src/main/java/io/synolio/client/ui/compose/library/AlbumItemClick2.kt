/*
 * Narrows a general media-item click handler to albums, forwarding each album it receives
 * unchanged.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class AlbumItemClick2(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Album) -> Unit {
    override fun invoke(album: AppMediaItem.Album) = onItemClick(album)
}

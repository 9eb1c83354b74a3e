/*
 * Wraps a handler taking any AppMediaItem as a function that accepts albums and passes each one
 * on.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class AlbumItemClick1(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Album) -> Unit {
    override fun invoke(album: AppMediaItem.Album) = onItemClick(album)
}

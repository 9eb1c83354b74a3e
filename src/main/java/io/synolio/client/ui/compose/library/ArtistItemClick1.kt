/*
 * Wraps a handler taking any AppMediaItem as a function that accepts artists and passes each one
 * on.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class ArtistItemClick1(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Artist) -> Unit {
    override fun invoke(artist: AppMediaItem.Artist) = onItemClick(artist)
}

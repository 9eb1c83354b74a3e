/*
 * Narrows a general media-item click handler to artists, forwarding each artist it receives
 * unchanged.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class ArtistItemClick2(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Artist) -> Unit {
    override fun invoke(artist: AppMediaItem.Artist) = onItemClick(artist)
}

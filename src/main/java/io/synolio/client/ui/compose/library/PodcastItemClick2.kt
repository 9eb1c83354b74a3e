/*
 * Narrows a general media-item click handler to podcasts, forwarding each podcast it receives
 * unchanged.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class PodcastItemClick2(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Podcast) -> Unit {
    override fun invoke(podcast: AppMediaItem.Podcast) = onItemClick(podcast)
}

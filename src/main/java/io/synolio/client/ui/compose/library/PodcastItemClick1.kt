/*
 * Wraps a handler taking any AppMediaItem as a function that accepts podcasts and passes each one
 * on.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem

internal class PodcastItemClick1(private val onItemClick: (AppMediaItem) -> Unit) :
    (AppMediaItem.Podcast) -> Unit {
    override fun invoke(podcast: AppMediaItem.Podcast) = onItemClick(podcast)
}

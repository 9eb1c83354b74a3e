/*
 * Wraps a server media item in a subclass chosen by its media type, with shortcut getters for the
 * common fields. Only the playable kinds implement PlayableItem, and their uri and name come from
 * these getters.
 */
package io.synolio.client.data.model.client

import io.synolio.client.data.model.server.MediaType
import io.synolio.client.data.model.server.ServerMediaItem

/**
 * A library item as the screens show it, by its kind.
 */
sealed class AppMediaItem {
    /**
     * The decoded server item; every getter below reads through to it.
     */
    abstract val item: ServerMediaItem

    val itemId get() = item.itemId
    val provider get() = item.provider
    val name get() = item.name
    val uri get() = item.uri
    val favorite get() = item.favorite
    val inLibrary get() = item.inLibrary

    data class Artist(override val item: ServerMediaItem) : AppMediaItem()
    data class Album(override val item: ServerMediaItem) : AppMediaItem(), PlayableItem
    data class Track(override val item: ServerMediaItem) : AppMediaItem(), PlayableItem
    data class Playlist(override val item: ServerMediaItem) : AppMediaItem(), PlayableItem {
        /**
         * Read from the server item, and false when the server leaves it out.
         */
        val isEditable get() = item.isEditable
    }
    data class Podcast(override val item: ServerMediaItem) : AppMediaItem()
    data class PodcastEpisode(override val item: ServerMediaItem) : AppMediaItem(), PlayableItem
    data class RadioStation(override val item: ServerMediaItem) : AppMediaItem(), PlayableItem

    companion object {
        /**
         * The when covers every MediaType, so each item maps to exactly one subclass.
         */
        fun toAppMediaItem(item: ServerMediaItem): AppMediaItem? = when (item.mediaType) {
            MediaType.ARTIST -> Artist(item)
            MediaType.ALBUM -> Album(item)
            MediaType.TRACK -> Track(item)
            MediaType.PLAYLIST -> Playlist(item)
            MediaType.PODCAST -> Podcast(item)
            MediaType.PODCAST_EPISODE -> PodcastEpisode(item)
            MediaType.RADIO -> RadioStation(item)
        }
    }
}

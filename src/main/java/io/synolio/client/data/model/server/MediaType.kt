/*
 * Decodes a media item's media_type string; AppMediaItem picks its subclass by it, one per value
 * here.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MediaType {
    @SerialName("artist") ARTIST,
    @SerialName("album") ALBUM,
    @SerialName("track") TRACK,
    @SerialName("playlist") PLAYLIST,
    @SerialName("podcast") PODCAST,
    @SerialName("podcast_episode") PODCAST_EPISODE,
    @SerialName("radio") RADIO,
}

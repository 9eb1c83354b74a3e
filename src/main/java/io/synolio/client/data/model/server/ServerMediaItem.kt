/*
 * Decodes a media item from the server's snake_case keys; the three flags default to false when
 * the message leaves them out.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerMediaItem(
    @SerialName("item_id") val itemId: String,
    val provider: String,
    val name: String,
    @SerialName("media_type") val mediaType: MediaType,
    val uri: String,
    val favorite: Boolean = false,
    @SerialName("in_library") val inLibrary: Boolean = false,
    @SerialName("is_editable") val isEditable: Boolean = false,
)

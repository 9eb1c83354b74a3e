/*
 * Holds an image record decoded from JSON; path, provider and remotely_accessible have no
 * defaults, so each key must appear.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaItemImage (
    val path: String,
    val provider: String,
    @SerialName("remotely_accessible")
    val remotelyAccessible: Boolean
)

/*
 * Carries stream-start sections; player has no default, while artwork and visualizer default to
 * null.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamStartPayload(
    val player: StreamStartPlayer?,
    val artwork: StreamStartArtwork? = null,
    val visualizer: StreamStartVisualizer? = null
)

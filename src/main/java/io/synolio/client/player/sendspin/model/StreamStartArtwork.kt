/*
 * Serializable artwork section; its sole field dummy defaults to zero.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamStartArtwork(
    val dummy: Int = 0  // Empty object placeholder
)

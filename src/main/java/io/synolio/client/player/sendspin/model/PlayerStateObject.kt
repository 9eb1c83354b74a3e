package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayerStateObject(
    val state: PlayerStateValue,
    /** Volume in range [0, 100]. */
    val volume: Int? = null,
    /** Mute state; true = mute, false = unmute. */
    val muted: Boolean? = null,
) {
    init {
        // An out-of-range volume throws IllegalArgumentException; a null volume skips the check.
        if (volume != null) {
            require(volume in 0..100) { "Volume must be between 0 and 100" }
        }
    }
}

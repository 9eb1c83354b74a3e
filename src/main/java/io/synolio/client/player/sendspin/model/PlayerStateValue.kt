/*
 * Player state values; each is serialized under its SerialName as the lowercase string
 * "synchronized" or "error".
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PlayerStateValue {
    @SerialName("synchronized")
    SYNCHRONIZED,

    @SerialName("error")
    ERROR,
}

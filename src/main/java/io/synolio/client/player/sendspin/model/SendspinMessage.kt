/*
 * Declares a sealed, serializable message type whose implementations each expose a type string.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface SendspinMessage {
    val type: String
}

/*
 * A serializable message that carries only a type field, defaulting to "auth_ok".
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerAuthOkMessage(
    override val type: String = "auth_ok",
) : SendspinMessage

/*
 * Serializable server hello message, whose type defaults to "server/hello", carrying a
 * ServerHelloPayload as its SendspinMessage content.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerHelloMessage(
    override val type: String = "server/hello", val payload: ServerHelloPayload
) : SendspinMessage

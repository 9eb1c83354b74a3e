/*
 * Serializable hello message whose type defaults to "client/hello", carrying one payload.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable
internal data class ClientHelloMessage(
    override val type: String = "client/hello",
    val payload: ClientHelloPayload
) : SendspinMessage

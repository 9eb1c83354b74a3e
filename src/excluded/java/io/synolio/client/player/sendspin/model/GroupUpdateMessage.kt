package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

/** Group update message */
@Serializable
data class GroupUpdateMessage(
    override val type: String = "group/update",
    val payload: GroupUpdatePayload,
) : SendspinMessage

/*
 * Serializable holder, internal to this module, pairing an SDP text with its type string.
 */
package io.synolio.client.webrtc.model

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionDescription(
    val sdp: String,
    val type: String,
)

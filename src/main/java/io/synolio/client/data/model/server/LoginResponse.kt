/*
 * Holds a login reply decoded from JSON; the key access_token fills token, and token, user or
 * error stay null when absent.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val success: Boolean,
    @SerialName("access_token")
    val token: String? = null,
    val user: User? = null,
    val error: String? = null
)

/*
 * Decodes an authorization reply; JSON without the required user field fails decoding.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizationResponse(
    val user: User,
)

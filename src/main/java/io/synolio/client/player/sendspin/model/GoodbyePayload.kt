/*
 * Serializable goodbye payload whose reason becomes null when the field is missing.
 */
package io.synolio.client.player.sendspin.model

import kotlinx.serialization.Serializable

@Serializable data class GoodbyePayload(val reason: String? = null)

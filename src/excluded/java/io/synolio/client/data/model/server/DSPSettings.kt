/*
 * Decodes DSP settings from JSON key "output_format"; a missing key yields null.
 */
package io.synolio.client.data.model.server

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DSPSettings(
    @SerialName("output_format")
    val outputFormat: AudioFormat? = null
)

/*
 * When encoding, properties that equal their defaults are still written, and properties whose
 * value is null are left out.
 */
package io.synolio.client.utils

import kotlinx.serialization.json.Json

/**
 * The JSON format of every wire message: unknown keys are skipped and absent nullable fields
 * decode as null.
 */
val myJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

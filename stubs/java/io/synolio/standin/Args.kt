// Stand-in for the home music server, used by tests and runs: reading the "args" of a request.
package io.synolio.standin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

fun JsonObject.optString(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull

fun JsonObject.string(key: String): String = optString(key) ?: throw ApiException(2, "Missing argument: $key")

fun JsonObject.optBool(key: String): Boolean? = (get(key) as? JsonPrimitive)?.booleanOrNull

fun JsonObject.stringList(key: String): List<String> {
    val array = get(key) as? JsonArray ?: throw ApiException(2, "Missing argument: $key")
    return array.map { (it as? JsonPrimitive)?.contentOrNull ?: throw ApiException(2, "Bad argument: $key") }
}

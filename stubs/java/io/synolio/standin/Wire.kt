// Stand-in for the home music server, used by tests and runs: the JSON shapes sent on the wire.
package io.synolio.standin

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun LibraryItem.toJson(): JsonObject = buildJsonObject {
    put("item_id", itemId)
    put("provider", "library")
    put("name", name)
    put("media_type", mediaType)
    put("uri", uri)
    put("favorite", favorite)
    put("in_library", inLibrary)
    put("is_editable", isEditable)
}

fun Player.toJson(): JsonObject = buildJsonObject {
    put("player_id", playerId)
    put("display_name", displayName)
    put("state", state)
}

fun Player.queueJson(current: LibraryItem?): JsonObject = buildJsonObject {
    put("queue_id", playerId)
    put("current_item", current?.toJson() ?: JsonNull)
    put("elapsed_time", elapsedTime)
}

fun UserAccount.toJson(): JsonObject = buildJsonObject {
    put("user_id", userId)
    put("username", username)
    put("display_name", displayName)
}

fun serverInfoMessage(serverId: String, version: String, port: Int): String = buildJsonObject {
    put("server_id", serverId)
    put("server_version", version)
    put("base_url", "http://127.0.0.1:$port")
}.toString()

fun resultMessage(messageId: String, result: JsonElement): String = buildJsonObject {
    put("message_id", messageId)
    put("result", result)
}.toString()

fun errorMessage(messageId: String, code: Int, details: String): String = buildJsonObject {
    put("message_id", messageId)
    put("error_code", code)
    put("details", details)
}.toString()

fun eventMessage(event: String, objectId: String?, data: JsonElement): String = buildJsonObject {
    put("event", event)
    if (objectId != null) put("object_id", objectId)
    put("data", data)
}.toString()

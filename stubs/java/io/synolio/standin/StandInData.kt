// Stand-in for the home music server, used by tests and runs: the contents of the JSON data file.
package io.synolio.standin

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

@Serializable
class StandInData(
    val remoteId: String,
    val serverId: String,
    val serverVersion: String,
    val users: List<UserAccount>,
    val players: MutableList<Player>,
    val items: List<LibraryItem>,
    val recentlyPlayed: MutableList<String> = mutableListOf(),
) {
    companion object {
        @OptIn(ExperimentalSerializationApi::class)
        private val json = Json {
            namingStrategy = JsonNamingStrategy.SnakeCase
            ignoreUnknownKeys = true
        }

        fun load(resource: String): StandInData {
            val text = StandInData::class.java.getResource(resource)?.readText()
                ?: error("Data resource not found: $resource")
            return json.decodeFromString(serializer(), text)
        }
    }
}

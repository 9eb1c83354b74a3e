// Stand-in for the home music server, used by tests and runs: the commands of an authenticated connection.
package io.synolio.standin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

class ApiCommands(private val state: MusicState) {
    private val libraryTypes = mapOf(
        "artists" to "artist", "albums" to "album", "tracks" to "track",
        "playlists" to "playlist", "podcasts" to "podcast", "radios" to "radio",
    )
    private val searchKeys = listOf(
        "artists" to "artist", "albums" to "album", "tracks" to "track",
        "playlists" to "playlist", "podcasts" to "podcast", "radio" to "radio",
    )
    private val libraryItemsCommand = Regex("music/(\\w+)/library_items")

    fun run(command: String, args: JsonObject): JsonElement {
        libraryItemsCommand.matchEntire(command)?.let { match ->
            val type = libraryTypes[match.groupValues[1]] ?: throw ApiException(1, "Unknown command: $command")
            return items(state.libraryItems(type, args.optString("search"), args.optBool("favorite") == true))
        }
        return when (command) {
            "players/all" -> JsonArray(state.players.map { it.toJson() })
            "player_queues/all" -> JsonArray(state.players.map(state::queueJson))
            "player_queues/play_media" -> done {
                state.playMedia(
                    args.string("queue_id"), args.string("media"),
                    args.optString("option") ?: "play", args.optBool("radio_mode") == true,
                )
            }
            "player_queues/transfer" -> done { state.transfer(args.string("source_queue_id"), args.string("target_queue_id")) }
            "music/recommendations" -> items(state.recommendations())
            "music/search" -> search(args.optString("search_query") ?: "", args.optBool("library_only") == true)
            "music/artists/artist_albums" -> items(state.children("artist", args.string("item_id")))
            "music/albums/album_tracks" -> items(state.children("album", args.string("item_id")))
            "music/playlists/playlist_tracks" -> items(state.children("playlist", args.string("item_id")))
            "music/podcasts/podcast_episodes" -> items(state.children("podcast", args.string("item_id")))
            "music/favorites/add_item" -> done { state.setFavorite(args.string("uri"), true) }
            "music/favorites/remove_item" -> done { state.setFavorite(args.string("uri"), false) }
            "music/library/add_item" -> done { state.setInLibrary(args.string("uri"), true) }
            "music/library/remove_item" -> done { state.setInLibrary(args.string("uri"), false) }
            "music/playlists/add_playlist_tracks" -> done { state.addPlaylistTracks(args.string("item_id"), args.stringList("uris")) }
            else -> throw ApiException(1, "Unknown command: $command")
        }
    }

    private fun search(query: String, libraryOnly: Boolean): JsonElement {
        val found = state.search(query, libraryOnly)
        return buildJsonObject {
            for ((key, type) in searchKeys) put(key, items(found.filter { it.mediaType == type }))
        }
    }

    private fun items(list: List<LibraryItem>) = JsonArray(list.map { it.toJson() })

    private inline fun done(action: () -> Unit): JsonElement {
        action()
        return JsonNull
    }
}

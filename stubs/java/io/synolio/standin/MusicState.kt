// Stand-in for the home music server, used by tests and runs: the live state and every change to it.
// Not thread-safe by itself: callers hold the lock on this object.
package io.synolio.standin

import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class MusicState(
    private val data: StandInData,
    private val emit: (event: String, objectId: String?, data: JsonElement) -> Unit,
) {
    private val items = data.items.associateBy { it.uri }
    private val tokens = mutableMapOf<String, UserAccount>()
    val players: List<Player> get() = data.players

    fun login(username: String, password: String): Pair<String, UserAccount>? {
        val user = data.users.find { it.username == username && it.password == password } ?: return null
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return token to user
    }

    fun userForToken(token: String): UserAccount? = tokens[token]

    fun item(uri: String): LibraryItem = items[uri] ?: throw ApiException(404, "Item not found: $uri")

    fun player(id: String): Player = data.players.find { it.playerId == id }
        ?: throw ApiException(404, "Player not found: $id")

    fun queueJson(player: Player) = player.queueJson(player.currentUri?.let { items[it] })

    fun libraryItems(mediaType: String, search: String?, favoritesOnly: Boolean): List<LibraryItem> =
        items.values.filter {
            it.mediaType == mediaType && it.inLibrary && (!favoritesOnly || it.favorite) &&
                (search == null || it.name.contains(search, ignoreCase = true))
        }.sortedBy { it.name.lowercase() }

    fun search(query: String, libraryOnly: Boolean): List<LibraryItem> {
        if (query.isBlank()) throw ApiException(2, "Empty search query")
        return items.values.filter { it.name.contains(query, ignoreCase = true) && (!libraryOnly || it.inLibrary) }
            .sortedBy { it.name.lowercase() }
    }

    fun children(mediaType: String, itemId: String): List<LibraryItem> =
        item("library://$mediaType/$itemId").children.map(::item)

    fun recommendations(): List<LibraryItem> =
        (data.recentlyPlayed.mapNotNull { items[it] } + items.values.filter { it.favorite }).distinct().take(20)

    fun setFavorite(uri: String, favorite: Boolean) {
        val item = item(uri)
        item.favorite = favorite
        emit("media_item_updated", uri, item.toJson())
    }

    fun setInLibrary(uri: String, inLibrary: Boolean) {
        val item = item(uri)
        item.inLibrary = inLibrary
        emit(if (inLibrary) "media_item_added" else "media_item_deleted", uri, item.toJson())
    }

    fun addPlaylistTracks(itemId: String, uris: List<String>) {
        val playlist = item("library://playlist/$itemId")
        if (!playlist.isEditable) throw ApiException(3, "Playlist is not editable")
        val tracks = uris.flatMap(::resolve)
        playlist.children += tracks
        emit("media_item_updated", playlist.uri, playlist.toJson())
    }

    fun playMedia(queueId: String, media: String, option: String, radioMode: Boolean) {
        val player = player(queueId)
        val tracks = resolve(media)
        if (tracks.isEmpty()) throw ApiException(2, "Nothing to play in $media")
        val queue = player.queue
        val current = player.currentIndex
        val at = when (if (radioMode) "replace" else option) {
            "play", "replace" -> 0.also { player.clear() }
            "next" -> current?.plus(1) ?: queue.size
            "replace_next" -> (current?.plus(1) ?: 0).also { queue.subList(it, queue.size).clear() }
            "add" -> queue.size
            else -> throw ApiException(2, "Unknown option: $option")
        }
        queue.addAll(at, tracks)
        if (player.currentIndex == null) {
            player.currentIndex = at
            player.elapsedTime = 0.0
        }
        player.state = "playing"
        data.recentlyPlayed.remove(media)
        data.recentlyPlayed.add(0, media)
        emitChanged(player)
    }

    fun transfer(sourceId: String, targetId: String) {
        val source = player(sourceId)
        val target = player(targetId)
        if (source === target) throw ApiException(2, "Source and target are the same queue")
        target.queue.clear()
        target.queue += source.queue
        target.currentIndex = source.currentIndex
        target.elapsedTime = source.elapsedTime
        target.state = if (target.currentUri == null) "idle" else source.state
        source.clear()
        emitChanged(source)
        emitChanged(target)
    }

    fun addPlayer(id: String, name: String) {
        require(data.players.none { it.playerId == id }) { "Player exists: $id" }
        val player = Player(id, name)
        data.players += player
        emit("player_added", id, player.toJson())
    }

    fun removePlayer(id: String) {
        require(data.players.removeIf { it.playerId == id }) { "Player not found: $id" }
        emit("player_removed", id, JsonPrimitive(id))
    }

    fun tick() {
        data.players.filter { it.state == "playing" }.forEach {
            it.elapsedTime += 1
            emit("queue_time_updated", it.playerId, JsonPrimitive(it.elapsedTime))
        }
    }

    private fun resolve(uri: String): List<String> {
        val item = item(uri)
        return when (item.mediaType) {
            "track", "podcast_episode", "radio" -> listOf(uri)
            else -> item.children.flatMap(::resolve)
        }
    }

    private fun emitChanged(player: Player) {
        val queue = queueJson(player)
        emit("queue_updated", player.playerId, queue)
        emit("queue_items_updated", player.playerId, queue)
        emit("player_updated", player.playerId, player.toJson())
    }
}

/*
 * Sends favourite, library and playlist commands for one item to the server and reports each
 * outcome as a text on the toasts flow, which the home screen collects. Every command goes through
 * request, which launches in viewModelScope, so callers never wait for the server.
 */
package io.synolio.client.ui.compose.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.ServerMediaItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * An item's menu actions: favourite, library and playlist changes, each answered by a toast.
 */
class ActionsViewModel(private val serviceClient: ServiceClient) : ViewModel() {
    /**
     * While there are subscribers, up to eight texts queue before emit suspends; with no
     * subscribers, emitted texts are dropped.
     */
    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toasts: SharedFlow<String> = _toasts

    /**
     * The item's current favourite flag picks the command, so the same click toggles it.
     */
    fun onFavoriteClick(item: AppMediaItem) {
        if (item.favorite) {
            request("music/favorites/remove_item", mapOf("uri" to item.uri), "Removed ${item.name} from favorites")
        } else {
            request("music/favorites/add_item", mapOf("uri" to item.uri), "Added ${item.name} to favorites")
        }
    }

    fun onLibraryClick(item: AppMediaItem) {
        if (item.inLibrary) {
            request("music/library/remove_item", mapOf("uri" to item.uri), "Removed ${item.name} from library")
        } else {
            request("music/library/add_item", mapOf("uri" to item.uri), "Added ${item.name} to library")
        }
    }

    /**
     * A failed request yields an empty list; results that are not playlists, or not editable, are
     * left out.
     */
    suspend fun getEditablePlaylists(): List<AppMediaItem.Playlist> =
        serviceClient.sendRequest<List<ServerMediaItem>>("music/playlists/library_items")
            .getOrDefault(emptyList())
            .mapNotNull { AppMediaItem.toAppMediaItem(it) as? AppMediaItem.Playlist }
            .filter { it.isEditable }

    fun addToPlaylist(item: AppMediaItem, playlist: AppMediaItem.Playlist) = request(
        "music/playlists/add_playlist_tracks",
        mapOf("item_id" to playlist.itemId, "uris" to listOf(item.uri)),
        "Added ${item.name} to ${playlist.name}"
    )

    private fun request(command: String, args: Map<String, Any?>, done: String) {
        viewModelScope.launch {
            val result = serviceClient.sendRequest<JsonElement>(command, args)
            // On success the caller's text is shown; on failure the error message is shown, or
            // "Failed: " plus the command when there is no message.
            _toasts.emit(result.fold({ done }, { it.message ?: "Failed: $command" }))
        }
    }
}

/*
 * Draws one list entry as a clickable row with the item's name, a lowercased kind line and an
 * overflow menu whose options depend on the item's kind, then hands each choice to the shared
 * ItemActions callbacks. Playable items get four queue options, every item gets favourite and
 * library toggles, and only tracks get a playlist chooser. The chooser is a dialog driven by the
 * local choosingPlaylist flag: it asks loadEditablePlaylists for targets when it opens and passes
 * the picked playlist to onAddToPlaylist.
 */
package io.synolio.client.ui.compose.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.server.QueueOption

/**
 * One item of a list: its name and kind, a click, and its menu of actions.
 */
@Composable
fun MediaItemRow(item: AppMediaItem, actions: ItemActions, onClick: () -> Unit) {
    // Survives recomposition but not the row leaving composition; true shows the playlist dialog
    // below the row.
    var choosingPlaylist by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.name, style = MaterialTheme.typography.bodyLarge)
            // The kind comes from the media type's enum name with underscores turned to spaces, so
            // a name FOO_BAR shows as "foo bar", followed by " · favorite" when the item is
            // marked.
            Text(
                item.item.mediaType.name.lowercase().replace('_', ' ') + if (item.favorite) " · favorite" else "",
                style = MaterialTheme.typography.bodySmall
            )
        }
        OverflowMenu(
            Modifier,
            { onMenuClick -> IconButton(onMenuClick) { Icon(Icons.Default.MoreVert, "Actions for ${item.name}") } },
            buildList {
                // Only PlayableItem kinds can be queued; "Start radio" differs from "Play now" by
                // using REPLACE with the radio flag set to true.
                if (item is PlayableItem) {
                    add(OverflowMenuOption("Play now") { actions.onPlayOption(item, QueueOption.PLAY, false) })
                    add(OverflowMenuOption("Play next") { actions.onPlayOption(item, QueueOption.NEXT, false) })
                    add(OverflowMenuOption("Add to queue") { actions.onPlayOption(item, QueueOption.ADD, false) })
                    add(OverflowMenuOption("Start radio") { actions.onPlayOption(item, QueueOption.REPLACE, true) })
                }
                // The label follows the item's current flag, but the same callback serves both
                // directions, so whoever handles it must read the flag to choose add or remove.
                add(OverflowMenuOption(if (item.favorite) "Remove from favorites" else "Add to favorites") {
                    actions.onFavoriteClick(item)
                })
                add(OverflowMenuOption(if (item.inLibrary) "Remove from library" else "Add to library") {
                    actions.onLibraryClick(item)
                })
                if (item is AppMediaItem.Track) add(OverflowMenuOption("Add to playlist") { choosingPlaylist = true })
            }
        )
    }
    if (choosingPlaylist) {
        // Declared inside the if, so it is forgotten when the dialog closes and the list is
        // fetched again each time the dialog opens; null means the fetch has not returned.
        var playlists by remember { mutableStateOf<List<AppMediaItem.Playlist>?>(null) }
        LaunchedEffect(item) { playlists = actions.loadEditablePlaylists() }
        AlertDialog(
            onDismissRequest = { choosingPlaylist = false },
            confirmButton = { TextButton({ choosingPlaylist = false }) { Text("Cancel") } },
            title = { Text("Add to playlist") },
            text = {
                Column {
                    val loaded = playlists
                    if (loaded == null) Text("Loading…")
                    else if (loaded.isEmpty()) Text("No editable playlists")
                    // A null or empty list adds no buttons, so only the status text above shows in
                    // those cases.
                    loaded?.forEach { playlist ->
                        TextButton({
                            // The dialog closes before the callback runs, so the add does not hold
                            // the dialog open.
                            choosingPlaylist = false
                            actions.onAddToPlaylist(item, playlist)
                        }) { Text(playlist.name) }
                    }
                }
            },
        )
    }
}

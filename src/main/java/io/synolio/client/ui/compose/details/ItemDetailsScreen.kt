/*
 * Shows an item's page: a header with its name and, for playable items, a Play button, followed by
 * the item's children from ItemDetailsViewModel. The children are drawn as media rows that reuse
 * the shared actions.
 */
package io.synolio.client.ui.compose.details

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.server.QueueOption
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.common.ItemActions
import io.synolio.client.ui.compose.common.MediaItemRow
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ItemDetailsScreen(item: AppMediaItem, actions: ItemActions, onItemClick: (AppMediaItem) -> Unit) {
    // Keyed by the item's uri, so each item gets its own view model and its own list of children.
    val viewModel = koinViewModel<ItemDetailsViewModel>(key = item.uri)
    // Asks for the children whenever the item changes; the view model picks the command, or
    // decides that the item has no children.
    LaunchedEffect(item) { viewModel.load(item) }
    val children by viewModel.children.collectAsStateWithLifecycle()
    LazyColumn {
        item {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(item.name, Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                if (item is PlayableItem) Button({ actions.onPlayOption(item, QueueOption.PLAY, false) }) { Text("Play") }
            }
        }
        // NoData shows only the header; Data rows are keyed by uri, so each row keeps its
        // remembered state when the list updates.
        when (val state = children) {
            DataState.Loading -> item { Text("Loading…", Modifier.padding(12.dp)) }
            is DataState.Error -> item { Text(state.message, Modifier.padding(12.dp)) }
            is DataState.NoData -> {}
            is DataState.Data -> items(state.data, key = { it.uri }) { child ->
                MediaItemRow(child, actions) { onItemClick(child) }
            }
        }
    }
}

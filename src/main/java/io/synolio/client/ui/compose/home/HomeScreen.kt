/*
 * Builds the main screen: a status row with the connection text and a settings button, the players
 * pager and the navigable content pages below it, and a toast overlay. HomeScreenViewModel
 * supplies the session, players, links and playback, while ActionsViewModel handles the item menu
 * commands. The toasts of both view models feed one ToastState. Item clicks go through
 * HomeContentDisplay, which plays leaf items at once and pushes a details page for the rest onto
 * its own back stack.
 */
package io.synolio.client.ui.compose.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.data.model.server.QueueOption
import io.synolio.client.ui.compose.common.ItemActions
import io.synolio.client.ui.compose.common.ToastHost
import io.synolio.client.ui.compose.common.ToastState
import io.synolio.client.ui.compose.common.sessionStateText
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel
import io.synolio.client.ui.compose.details.ItemDetailsScreen
import io.synolio.client.ui.compose.library.LibraryScreen
import io.synolio.client.ui.compose.search.SearchScreen
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The status row is always shown. Players and content appear only while connected or reconnecting,
 * a disconnected session offers a settings button, and Connecting shows only the status text.
 */
@Composable
fun HomeScreen(onOpenSettings: () -> Unit) {
    val viewModel = koinViewModel<HomeScreenViewModel>()
    val actionsViewModel = koinViewModel<ActionsViewModel>()
    val session by viewModel.sessionState.collectAsStateWithLifecycle()
    // Remembered so the visible toast survives recomposition; both toast streams write into this
    // one holder.
    val toastState = remember { ToastState() }
    val uriHandler = LocalUriHandler.current
    // Keyed on Unit, so both collectors start once when the screen enters composition and stop
    // when it leaves.
    LaunchedEffect(Unit) { merge(viewModel.toasts, actionsViewModel.toasts).collect(HomeToastCollector(toastState)) }
    LaunchedEffect(Unit) { viewModel.links.collect { HomeUriOpener(uriHandler)(it) } }
    // Built once and remembered, so every list receives the same callbacks, bound to the two view
    // models; the handlers fill the ItemActions slots in declaration order.
    val itemActions = remember {
        ItemActions(
            FavoriteClickHandler(actionsViewModel), LibraryClickHandler(actionsViewModel),
            EditablePlaylistsLoader(actionsViewModel), PlaylistAdder(actionsViewModel),
            TrackPlayOptionHandler(viewModel),
        )
    }
    Box(Modifier.fillMaxSize().safeDrawingPadding()) {
        Column {
            Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(sessionStateText(session), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                IconButton(onOpenSettings) { Icon(Icons.Default.Settings, "Settings") }
            }
            if (session is SessionState.Connected || session is SessionState.Reconnecting) {
                Players(viewModel)
                HomeContentDisplay(viewModel, itemActions, Modifier.weight(1f))
            } else if (session is SessionState.Disconnected) {
                Button(onOpenSettings, Modifier.padding(12.dp)) { Text("Open settings") }
            }
        }
        // Placed last in the Box so the toast is drawn over the columns.
        ToastHost(toastState)
    }
}

/**
 * Shows the players as a loading text, as an error with Retry, or as a pager with one card per
 * player plus a top bar for refreshing, reordering and moving the queue.
 */
@Composable
private fun Players(viewModel: HomeScreenViewModel) {
    val state by viewModel.playersState.collectAsStateWithLifecycle()
    when (val players = state) {
        HomeScreenViewModel.PlayersState.Loading -> Text("Loading players…", Modifier.padding(12.dp))
        is HomeScreenViewModel.PlayersState.Error -> Row(verticalAlignment = Alignment.CenterVertically) {
            Text(players.message, Modifier.padding(12.dp).weight(1f))
            TextButton(PlayersRefresher(viewModel)) { Text("Retry") }
        }
        is HomeScreenViewModel.PlayersState.Data -> {
            // Read once without collecting, only to pick the starting page; an id that is not in
            // the list gives -1, which coerceAtLeast turns into page 0.
            val selectedId = viewModel.selectedPlayerId.value
            val pagerState = rememberPagerState(
                initialPage = players.playerData.indexOfFirst { it.playerId == selectedId }.coerceAtLeast(0)
            ) { players.playerData.size }
            val scope = rememberCoroutineScope()
            // Restarts whenever the pager or the player list changes; snapshotFlow emits the
            // current page at start and on each change, and HomePageSelector receives it together
            // with this list.
            LaunchedEffect(pagerState, players) {
                snapshotFlow { pagerState.currentPage }.collect(HomePageSelector(players, viewModel))
            }
            // Moving the selected player also scrolls the pager by the same step, e.g. from page 2
            // with direction 1 to page 3, so the moved player stays the one on screen.
            PlayersTopBar(
                players.playerData, players, pagerState, PlayersRefresher(viewModel),
                onItemMoved = { direction ->
                    viewModel.moveSelectedPlayer(direction)
                    scope.launch { pagerState.scrollToPage(pagerState.currentPage + direction) }
                },
                onMoveToPlayer = { viewModel.moveQueueToPlayer(it) },
            )
            // With no players the pager has zero pages, so this text is the only content.
            if (players.playerData.isEmpty()) Text("No players", Modifier.padding(12.dp))
            HorizontalPager(pagerState) { page ->
                PlayerCard(
                    players.playerData[page],
                    PlayerSettingsOpener(viewModel), PlayerDspSettingsOpener(viewModel)
                )
            }
        }
    }
}

/**
 * One card per player with its name, its state text and its current item with elapsed time, plus
 * buttons that open its settings or DSP settings by player id.
 */
@Composable
private fun PlayerCard(playerData: PlayerData, onSettings: (String) -> Unit, onDspSettings: (String) -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(playerData.player.displayName, style = MaterialTheme.typography.titleMedium)
            // A null player state shows as "unknown".
            Text(playerData.player.state ?: "unknown", style = MaterialTheme.typography.bodySmall)
            val queue = playerData.queueInfo
            // Elapsed time is cut to whole seconds and shown as m:ss, so 125.7 gives "2:05"; a
            // missing queue counts as 0, and no current item shows "Nothing playing".
            val elapsed = queue?.elapsedTime?.toInt() ?: 0
            Text(
                queue?.currentItem?.let { "${it.name} · ${elapsed / 60}:${"%02d".format(elapsed % 60)}" }
                    ?: "Nothing playing"
            )
            Row {
                TextButton({ onSettings(playerData.playerId) }) { Text("Settings") }
                TextButton({ onDspSettings(playerData.playerId) }) { Text("DSP settings") }
            }
        }
    }
}

/**
 * Holds a back stack that starts at the landing page and lasts as long as this composable stays in
 * composition; open decides between playing an item and navigating to it.
 */
@Composable
private fun HomeContentDisplay(viewModel: HomeScreenViewModel, actions: ItemActions, modifier: Modifier) {
    val backStack = remember { mutableStateListOf<HomeContent>(HomeContent.Landing) }
    // Tracks, radio stations and podcast episodes start playing on the selected player right away;
    // every other item pushes its details page.
    val open: (AppMediaItem) -> Unit = { item ->
        when (item) {
            is AppMediaItem.Track, is AppMediaItem.RadioStation, is AppMediaItem.PodcastEpisode ->
                viewModel.onTrackPlayOption(item as PlayableItem, QueueOption.PLAY, false)
            else -> backStack.add(HomeContent.ItemDetails(item))
        }
    }
    // Back pops the top page, and the Search page's own back action does the same.
    NavDisplay(
        backStack = backStack,
        modifier = modifier,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider<HomeContent>(fallback = HomeContentUnknownScreen) {
            entry<HomeContent.Landing>(clazzContentKey = HomeContentEntryKey1) {
                // A library entry with a media type opens that library tab; an entry without a
                // type opens search.
                LandingScreen(viewModel, actions, onItemClick = open, onLibraryItemClick = { libraryItem ->
                    backStack.add(libraryItem.type?.let { HomeContent.Library(it) } ?: HomeContent.Search)
                })
            }
            entry<HomeContent.Library>(clazzContentKey = HomeContentEntryKey2) { key ->
                LibraryScreen(key.type, actions, onItemClick = open)
            }
            entry<HomeContent.Search>(clazzContentKey = HomeContentEntryKey3) {
                SearchScreen(actions, onBack = { backStack.removeLastOrNull() }, onItemClick = open)
            }
            entry<HomeContent.ItemDetails>(clazzContentKey = HomeContentEntryKey4) { key ->
                ItemDetailsScreen(key.item, actions, onItemClick = open)
            }
        },
    )
}

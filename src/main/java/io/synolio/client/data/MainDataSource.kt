/*
 * Turns the client's session and events into the player list the screens show. On each Connected
 * state it loads players and queues with two requests and pairs each player with the queue of the
 * same id. On Disconnected it clears the list, while Reconnecting keeps the old one. Events then
 * patch the list in place, and keepSelection runs after every change, so the selected id names a
 * listed player whenever there is one. The user's order is stored in settings and applied on every
 * load and to every added player.
 */
package io.synolio.client.data

import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.Player
import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.data.model.client.QueueInfo
import io.synolio.client.data.model.server.ServerPlayer
import io.synolio.client.data.model.server.ServerQueue
import io.synolio.client.data.model.server.events.Event
import io.synolio.client.data.model.server.events.PlayerAddedEvent
import io.synolio.client.data.model.server.events.PlayerRemovedEvent
import io.synolio.client.data.model.server.events.PlayerUpdatedEvent
import io.synolio.client.data.model.server.events.QueueItemsUpdatedEvent
import io.synolio.client.data.model.server.events.QueueTimeUpdatedEvent
import io.synolio.client.data.model.server.events.QueueUpdatedEvent
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * The server's players with their queues, loaded on every connect and kept live from the
 * server's events, in the user's order; and the selected player.
 */
class MainDataSource(
    private val serviceClient: ServiceClient,
    private val settings: SettingsRepository,
) {
    /**
     * SupervisorJob keeps a failed load from cancelling the collectors.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _playersData = MutableStateFlow<DataState<List<PlayerData>>>(DataState.NoData())
    val playersData: StateFlow<DataState<List<PlayerData>>> = _playersData.asStateFlow()

    private val _selectedPlayerId = MutableStateFlow<String?>(null)
    val selectedPlayerId: StateFlow<String?> = _selectedPlayerId.asStateFlow()

    init {
        scope.launch {
            // collectLatest cancels an unfinished load when a new state arrives; every change to a
            // Connected state, such as a login finishing, starts a new load.
            serviceClient.sessionState.collectLatest { state ->
                when (state) {
                    is SessionState.Connected -> load()
                    is SessionState.Disconnected -> _playersData.value = DataState.NoData()
                    else -> {}
                }
            }
        }
        // Events are applied only to loaded data; see updatePlayers.
        scope.launch { serviceClient.events.collect { onEvent(it) } }
    }

    fun refresh() {
        scope.launch { load() }
    }

    fun selectPlayer(playerId: String) {
        _selectedPlayerId.value = playerId
    }

    /**
     * Moves the selected player one place left (-1) or right (+1) and stores the new order.
     */
    fun moveSelectedPlayer(direction: Int) {
        // Works only on loaded data.
        val players = (_playersData.value as? DataState.Data)?.data ?: return
        val from = players.indexOfFirst { it.playerId == _selectedPlayerId.value }
        val to = from + direction
        // Example: for [a, b, c] with b selected and direction +1, from is 1 and to is 2, giving
        // [a, c, b]. With a selected and -1, to is -1 and nothing changes; the same holds with no
        // selection.
        if (from < 0 || to !in players.indices) return
        val moved = players.toMutableList().apply { add(to, removeAt(from)) }
        settings.updatePlayersSorting(moved.map { it.playerId })
        _playersData.value = DataState.Data(moved)
    }

    suspend fun transferQueue(targetPlayerId: String): Result<JsonElement> {
        // A queue's id is its player's id, so the selected player names the source queue.
        val source = _selectedPlayerId.value ?: return Result.failure(IllegalStateException("No player selected"))
        return serviceClient.sendRequest(
            "player_queues/transfer",
            mapOf("source_queue_id" to source, "target_queue_id" to targetPlayerId)
        )
    }

    private suspend fun load() {
        // An existing list stays visible during a refresh; Loading shows only when there is no
        // data yet.
        if (_playersData.value !is DataState.Data) _playersData.value = DataState.Loading
        val players = serviceClient.sendRequest<List<ServerPlayer>>("players/all")
        // A failed queue request is not fatal: the players are then listed without queues.
        val queues = serviceClient.sendRequest<List<ServerQueue>>("player_queues/all").getOrDefault(emptyList())
            .associate { it.queueId to QueueInfo.toQueue(it) }
        // Queues are looked up by player id. A failed players request replaces the list with an
        // Error.
        _playersData.value = players.fold(
            { list -> DataState.Data(sorted(list.map { PlayerData(Player.toPlayer(it), queues[it.playerId]) })) },
            { DataState.Error(it.message ?: "Players could not be loaded") }
        )
        keepSelection()
    }

    private fun sorted(players: List<PlayerData>): List<PlayerData> {
        val order = settings.playersSorting.value ?: return players
        // Players missing from the stored order go last and keep their order, since sortedBy is
        // stable. Example: order [c, a] with players [a, b, c] gives [c, a, b].
        return players.sortedBy { order.indexOf(it.playerId).takeIf { i -> i >= 0 } ?: Int.MAX_VALUE }
    }

    private fun keepSelection() {
        val players = (_playersData.value as? DataState.Data)?.data ?: return
        // A missing or null selection falls to the first player, or to null when the list is
        // empty.
        if (players.none { it.playerId == _selectedPlayerId.value }) {
            _selectedPlayerId.value = players.firstOrNull()?.playerId
        }
    }

    private fun onEvent(event: Event<*>) {
        // A repeated add is ignored, a removal matches objectId and falls back to data, and events
        // of other kinds, such as media items, are ignored.
        when (event) {
            is PlayerAddedEvent -> updatePlayers { players ->
                if (players.any { it.playerId == event.data.playerId }) players
                else sorted(players + PlayerData(event.player()))
            }
            is PlayerUpdatedEvent -> updatePlayers { players ->
                players.map { if (it.playerId == event.data.playerId) it.copy(player = event.player()) else it }
            }
            is PlayerRemovedEvent -> updatePlayers { players ->
                players.filterNot { it.playerId == (event.objectId ?: event.data) }
            }
            is QueueUpdatedEvent -> updateQueue(event.queue())
            is QueueItemsUpdatedEvent -> updateQueue(event.queue())
            is QueueTimeUpdatedEvent -> updatePlayers { players ->
                players.map {
                    // Only the elapsed time changes; a player whose queue has not arrived yet
                    // keeps a null queue.
                    if (it.playerId == event.objectId) it.copy(queueInfo = it.queueInfo?.copy(elapsedTime = event.data))
                    else it
                }
            }
        }
    }

    private fun updateQueue(queue: QueueInfo) = updatePlayers { players ->
        players.map { if (it.playerId == queue.id) it.copy(queueInfo = queue) else it }
    }

    private fun updatePlayers(transform: (List<PlayerData>) -> List<PlayerData>) {
        // Events are dropped while nothing is loaded, as during Loading or after an Error; the
        // next load brings the full list.
        _playersData.update { state -> if (state is DataState.Data) DataState.Data(transform(state.data)) else state }
        keepSelection()
    }
}

/*
 * Backs the home screen. It exposes the session state, the players mapped from the data source,
 * the selected player id and the recommendations, and it runs playback, queue transfer and
 * settings-link requests. Failures go out as texts on toasts and settings pages as strings on
 * links, and HomeScreen collects both. Recommendations reload each time the session reaches a
 * connected state.
 */
package io.synolio.client.ui.compose.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.MainDataSource
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.client.Player
import io.synolio.client.data.model.client.PlayerData
import io.synolio.client.data.model.server.QueueOption
import io.synolio.client.data.model.server.ServerMediaItem
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.utils.SessionState
import io.synolio.client.utils.myJson
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

class HomeScreenViewModel(
    private val serviceClient: ServiceClient,
    private val dataSource: MainDataSource,
) : ViewModel() {

    sealed class PlayersState {
        data object Loading : PlayersState()
        data class Error(val message: String) : PlayersState()

        /** localPlayerId is this device's own player; this build has none. */
        data class Data(val playerData: List<PlayerData>, val localPlayerId: String? = null) : PlayersState()
    }

    val sessionState: StateFlow<SessionState> = serviceClient.sessionState

    /**
     * Maps the data source's state: Data and Error carry over, while Loading and NoData both show
     * as Loading. Eager sharing starts the mapping as soon as the view model exists.
     */
    val playersState: StateFlow<PlayersState> = dataSource.playersData.map { state ->
        when (state) {
            is DataState.Data -> PlayersState.Data(state.data)
            is DataState.Error -> PlayersState.Error(state.message)
            else -> PlayersState.Loading
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, PlayersState.Loading)

    val selectedPlayerId: StateFlow<String?> = dataSource.selectedPlayerId

    /**
     * Stays NoData until the first connected session triggers a load.
     */
    private val _recommendations = MutableStateFlow<DataState<List<AppMediaItem>>>(DataState.NoData())
    val recommendations: StateFlow<DataState<List<AppMediaItem>>> = _recommendations.asStateFlow()

    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toasts: SharedFlow<String> = _toasts

    /** Web pages to open, such as a player's settings on the server. */
    private val _links = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * tryEmit never suspends, so a link that does not fit the one-slot buffer while a collector is
     * busy is dropped.
     */
    val links: SharedFlow<String> = _links

    init {
        viewModelScope.launch {
            // collectLatest cancels a recommendations request that is still running when the
            // session changes again; both connected variants trigger a load.
            serviceClient.sessionState.collectLatest { if (it is SessionState.Connected) loadRecommendations() }
        }
    }

    private suspend fun loadRecommendations() {
        _recommendations.value = serviceClient.sendRequest<List<ServerMediaItem>>("music/recommendations").fold(
            { items -> DataState.Data(items.mapNotNull { AppMediaItem.toAppMediaItem(it) }) },
            { DataState.Error(it.message ?: "Recommendations could not be loaded") }
        )
    }

    fun selectPlayer(player: Player) = dataSource.selectPlayer(player.id)

    fun refreshPlayers() = dataSource.refresh()

    fun moveSelectedPlayer(direction: Int) = dataSource.moveSelectedPlayer(direction)

    fun moveQueueToPlayer(targetPlayerId: String) {
        viewModelScope.launch {
            // Only a failure is reported; a successful transfer gives no toast.
            dataSource.transferQueue(targetPlayerId).onFailure { _toasts.emit(it.message ?: "Transfer failed") }
        }
    }

    fun openPlayerSettings(playerId: String) {
        settingsPageOf(playerId)?.let { _links.tryEmit(it) }
    }

    fun openPlayerDspSettings(playerId: String) {
        settingsPageOf(playerId)?.let { _links.tryEmit("$it/dsp") }
    }

    private fun settingsPageOf(playerId: String): String? {
        // Returns null, and so no link is emitted, unless the session is connected with a known
        // base URL. For player p1 the page is the base URL followed by "#/settings/editplayer/p1",
        // and the DSP page adds "/dsp".
        val baseUrl = (serviceClient.sessionState.value as? SessionState.Connected)?.serverInfo?.baseUrl ?: return null
        return "$baseUrl#/settings/editplayer/$playerId"
    }

    fun onRecommendationItemClicked(item: PlayableItem) = onTrackPlayOption(item, QueueOption.PLAY, false)

    fun onTrackPlayOption(item: PlayableItem, option: QueueOption, radio: Boolean) {
        viewModelScope.launch {
            // The selected player id is used as the queue id; with no player selected, a toast is
            // emitted and no request is sent.
            val queueId = selectedPlayerId.value ?: return@launch _toasts.emit("No player selected")
            // The option is encoded with myJson so it is sent in its serialized form, and
            // radio_mode makes the request start a radio. Failures become toasts, while success
            // stays silent.
            serviceClient.sendRequest<JsonElement>(
                "player_queues/play_media",
                mapOf(
                    "queue_id" to queueId, "media" to item.uri,
                    "option" to myJson.encodeToJsonElement(option), "radio_mode" to radio
                )
            ).onFailure { _toasts.emit(it.message ?: "Playing failed") }
        }
    }
}

/*
 * Keeps one State with a TabState per Tab plus the connection state, and every change to it goes
 * through updateTab. load cancels any earlier request for the same tab before asking the server
 * for that tab's library items. A failure lands both as an Error in the tab and as a toast.
 * Server-side item changes are patched into the already loaded lists by updateItemInTabs, without
 * a new request.
 */
package io.synolio.client.ui.compose.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.data.model.server.ServerMediaItem
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The library's tabs, each loaded from the server with its own search and favourites filter,
 * reloaded on connect and when its filter changes, and kept current from the server's events.
 */
class LibraryViewModel(private val serviceClient: ServiceClient) : ViewModel() {

    /**
     * Declaration order is the tab order on screen, and mediaType decides which tab an added item
     * may join.
     */
    enum class Tab(val mediaType: MediaType) {
        ARTISTS(MediaType.ARTIST),
        ALBUMS(MediaType.ALBUM),
        TRACKS(MediaType.TRACK),
        PLAYLISTS(MediaType.PLAYLIST),
        PODCASTS(MediaType.PODCAST),
        RADIOS(MediaType.RADIO),
    }

    /**
     * The kinds of single-item change that updateItemInTabs can apply.
     */
    enum class ListModification { Add, Update, Delete }

    data class TabState(
        val tab: Tab,
        val dataState: DataState<List<AppMediaItem>> = DataState.NoData(),
        val searchQuery: String = "",
        val onlyFavorites: Boolean = false,
    ) {
        /**
         * The local form of the server filter. An empty query matches every name, because
         * contains("") is true, and "bea" matches "The Beatles" in any case. With onlyFavorites
         * set, only items marked favourite pass.
         */
        fun matches(item: AppMediaItem) =
            item.name.contains(searchQuery, ignoreCase = true) && (!onlyFavorites || item.favorite)
    }

    /**
     * Combines the connection state with one TabState per Tab, in Tab order.
     */
    data class State(val connection: SessionState, val tabs: List<TabState>)

    /**
     * The connection starts as the session state's current value, and every tab starts as NoData
     * with an empty query and no favourites filter.
     */
    val _state = MutableStateFlow(State(serviceClient.sessionState.value, Tab.entries.map { TabState(it) }))
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * With extra buffer room for 8 messages, emit does not suspend while slow collectors catch up.
     * With no collector at all, an emitted message is simply lost.
     */
    private val _toasts = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toasts: SharedFlow<String> = _toasts

    /**
     * The latest load job of each tab; load cancels the stored job before replacing it.
     */
    private val loadJobs = mutableMapOf<Tab, Job>()

    init {
        // Both collectors run in viewModelScope, so they end when the view model is cleared.
        viewModelScope.launch { serviceClient.sessionState.collect(SessionStateCollector(this@LibraryViewModel)) }
        viewModelScope.launch { serviceClient.events.collect(EventCollector(this@LibraryViewModel)) }
        Tab.entries.forEach { tab ->
            viewModelScope.launch {
                // Runs once per tab. drop(1) skips the flow's first value, so only later changes
                // trigger the collector, and distinctUntilChanged ignores emissions equal to the
                // previous one.
                TabSearchFilterFlow(_state, tab).distinctUntilChanged().drop(1)
                    .collect(TabReloadCollector(tab, this@LibraryViewModel))
            }
        }
    }

    /**
     * Public entry points, one per tab, all sharing the same load path.
     */
    fun loadArtists() = load(Tab.ARTISTS)
    fun loadAlbums() = load(Tab.ALBUMS)
    fun loadTracks() = load(Tab.TRACKS)
    fun loadPlaylists() = load(Tab.PLAYLISTS)
    fun loadPodcasts() = load(Tab.PODCASTS)
    fun loadRadios() = load(Tab.RADIOS)

    private fun load(tab: Tab) {
        // The filter is read when load is called, so a filter change after this point does not
        // affect the request already started.
        val tabState = _state.value.tabs.first { it.tab == tab }
        // Cancelling the tab's previous job leaves only the newest request running for that tab.
        loadJobs[tab]?.cancel()
        loadJobs[tab] = viewModelScope.launch {
            // Loading is set first so the screen shows its loading text while the request runs.
            updateTabState(tab, DataState.Loading)
            // The path comes from the lowercased tab name, for example ALBUMS becomes
            // "music/albums/library_items". A blank search is sent as null, and favorite is true
            // or null but never false.
            val result = serviceClient.sendRequest<List<ServerMediaItem>>(
                "music/${tab.name.lowercase()}/library_items",
                mapOf("search" to tabState.searchQuery.ifBlank { null }, "favorite" to tabState.onlyFavorites.takeIf { it })
            )
            // Items that toAppMediaItem returns null for are dropped. On failure the same message,
            // or "Loading failed", goes to both the toast and the Error state.
            updateTabState(tab, result.fold(
                { items -> DataState.Data(items.mapNotNull { AppMediaItem.toAppMediaItem(it) }) },
                { error ->
                    _toasts.emit(error.message ?: "Loading failed")
                    DataState.Error(error.message ?: "Loading failed")
                }
            ))
        }
    }

    fun setSearchQuery(tab: Tab, query: String) = updateTab(tab) { it.copy(searchQuery = query) }

    fun setOnlyFavorites(tab: Tab, onlyFavorites: Boolean) = updateTab(tab) { it.copy(onlyFavorites = onlyFavorites) }

    fun updateTabState(tab: Tab, dataState: DataState<List<AppMediaItem>>) = updateTab(tab) { it.copy(dataState = dataState) }

    /**
     * StateFlow.update may run the lambda again when another write races with it, so transforms
     * must not have side effects. Tabs other than the given one are kept as they are.
     */
    private fun updateTab(tab: Tab, transform: (TabState) -> TabState) {
        _state.update { state -> state.copy(tabs = state.tabs.map { if (it.tab == tab) transform(it) else it }) }
    }

    /**
     * Applies a server-side change of one item to the loaded tabs: an added item joins its own
     * tab when it matches the tab's filter, an update replaces it (or drops it when it no longer
     * matches), a deleted one leaves every tab.
     */
    fun updateItemInTabs(item: AppMediaItem, modification: ListModification) {
        // Tabs that are not holding Data are left alone, and they pick the item up on their next
        // load.
        _state.update { state ->
            state.copy(tabs = state.tabs.map { tabState ->
                val items = (tabState.dataState as? DataState.Data)?.data ?: return@map tabState
                // Add skips tabs of another media type, items that fail the tab's filter, and uris
                // already present. Otherwise it re-sorts by lowercased name, so "beta" lands
                // between "Alpha" and "Gamma".
                val updated = when (modification) {
                    ListModification.Add ->
                        if (tabState.tab.mediaType != item.item.mediaType || !tabState.matches(item) ||
                            items.any { it.uri == item.uri }
                        ) items else (items + item).sortedBy { it.name.lowercase() }
                    // Update keeps the item at its old position without re-sorting, and drops it
                    // when the new version no longer matches the tab's filter.
                    ListModification.Update ->
                        items.mapNotNull { if (it.uri == item.uri) item.takeIf { tabState.matches(it) } else it }
                    // Delete removes the uri from every loaded tab, whatever its media type.
                    ListModification.Delete -> items.filterNot { it.uri == item.uri }
                }
                tabState.copy(dataState = DataState.Data(updated))
            })
        }
    }
}

/*
 * Turns two state flows, the query and the library-only flag, into one search pipeline started in
 * init. The setters only write those flows. Every change of either value restarts the search
 * asynchronously and replaces the results state.
 */
package io.synolio.client.ui.compose.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.data.model.server.ServerMediaItem
import io.synolio.client.ui.compose.common.DataState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Searches the server for the query, optionally in the library only; results by media type.
 */
class SearchViewModel(private val serviceClient: ServiceClient) : ViewModel() {
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _libraryOnly = MutableStateFlow(false)
    val libraryOnly: StateFlow<Boolean> = _libraryOnly.asStateFlow()

    private val _results = MutableStateFlow<DataState<Map<MediaType, List<AppMediaItem>>>>(DataState.NoData())
    val results: StateFlow<DataState<Map<MediaType, List<AppMediaItem>>>> = _results.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits whenever either flow changes. Trimming makes a whitespace-only query
            // count as empty, and "  abba " is searched as "abba".
            combine(_query, _libraryOnly) { query, libraryOnly -> query.trim() to libraryOnly }
                .collectLatest { (query, libraryOnly) ->
                    if (query.isEmpty()) {
                        // An empty query clears the results to NoData without any request.
                        _results.value = DataState.NoData()
                        return@collectLatest
                    }
                    // collectLatest cancels a search that is still running when a new value
                    // arrives, so only the newest query writes its result.
                    _results.value = DataState.Loading
                    // The response map's keys are ignored. All lists are flattened and regrouped
                    // by each item's own media type, and items that toAppMediaItem cannot convert
                    // are dropped.
                    _results.value = serviceClient.sendRequest<Map<String, List<ServerMediaItem>>>(
                        "music/search", mapOf("search_query" to query, "library_only" to libraryOnly)
                    ).fold(
                        { found ->
                            DataState.Data(
                                found.values.flatten().mapNotNull { AppMediaItem.toAppMediaItem(it) }
                                    .groupBy { it.item.mediaType }
                            )
                        },
                        { DataState.Error(it.message ?: "Search failed") }
                    )
                }
        }
    }

    /**
     * StateFlow ignores a value equal to the current one, so setting the same query starts no new
     * search.
     */
    fun setQuery(query: String) {
        _query.value = query
    }

    fun setLibraryOnly(libraryOnly: Boolean) {
        _libraryOnly.value = libraryOnly
    }
}

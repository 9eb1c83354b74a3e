/*
 * Each emitted pager index is looked up in the data captured at construction, so a later players
 * state needs a new collector.
 */
package io.synolio.client.ui.compose.home

import kotlinx.coroutines.flow.FlowCollector

/** Selects the player shown on the collected pager page. */
internal class HomePageSelector(
    private val data: HomeScreenViewModel.PlayersState.Data?,
    private val viewModel: HomeScreenViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // getOrNull gives null for a null list or an out-of-range index, e.g. index 3 with two
        // players, so nothing is selected.
        val playerData = data?.playerData?.getOrNull(value)
        if (playerData != null) {
            viewModel.selectPlayer(playerData.player)
        }
    }
}

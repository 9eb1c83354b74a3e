package io.synolio.client.ui.compose.home

/**
 * File-private function object whose every call runs HomeScreenViewModel.refreshPlayers once.
 */
private class PlayersRefresher2(private val viewModel: HomeScreenViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshPlayers()
}

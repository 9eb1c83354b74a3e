package io.synolio.client.ui.compose.home

/**
 * No-argument function object; each call invokes HomeScreenViewModel.refreshPlayers once.
 */
internal class PlayersRefresher(private val viewModel: HomeScreenViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshPlayers()
}

/*
 * File-private function object handing each player ID unchanged to
 * HomeScreenViewModel.openPlayerDspSettings.
 */
package io.synolio.client.ui.compose.home

private class PlayerDspSettingsOpener2(private val viewModel: HomeScreenViewModel) :
        (String) -> Unit {

    override fun invoke(playerId: String) {
        viewModel.openPlayerDspSettings(playerId)
    }
}

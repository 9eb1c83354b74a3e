/*
 * File-private function object passing each player ID unchanged to
 * HomeScreenViewModel.openPlayerSettings.
 */
package io.synolio.client.ui.compose.home

private class PlayerSettingsOpener2(private val viewModel: HomeScreenViewModel) :
        (String) -> Unit {

    override fun invoke(playerId: String) {
        viewModel.openPlayerSettings(playerId)
    }
}

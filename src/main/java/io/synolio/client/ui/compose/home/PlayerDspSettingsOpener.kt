/*
 * Passes each player ID string unchanged to HomeScreenViewModel.openPlayerDspSettings, doing
 * nothing else.
 */
package io.synolio.client.ui.compose.home

internal class PlayerDspSettingsOpener(private val viewModel: HomeScreenViewModel) :
        (String) -> Unit {

    override fun invoke(playerId: String) {
        viewModel.openPlayerDspSettings(playerId)
    }
}

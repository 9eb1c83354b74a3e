/*
 * Forwards each player ID string unchanged to HomeScreenViewModel.openPlayerSettings, adding no
 * logic.
 */
package io.synolio.client.ui.compose.home

internal class PlayerSettingsOpener(private val viewModel: HomeScreenViewModel) :
        (String) -> Unit {

    override fun invoke(playerId: String) {
        viewModel.openPlayerSettings(playerId)
    }
}

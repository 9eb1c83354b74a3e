/*
 * Three-argument function object passing the item, queue option and radio flag, in that order,
 * straight to HomeScreenViewModel.onTrackPlayOption with no checks.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.PlayableItem
import io.synolio.client.data.model.server.QueueOption

internal class TrackPlayOptionHandler(private val viewModel: HomeScreenViewModel) :
    (PlayableItem, QueueOption, Boolean) -> Unit {

    override fun invoke(item: PlayableItem, option: QueueOption, radio: Boolean) =
        viewModel.onTrackPlayOption(item, option, radio)
}

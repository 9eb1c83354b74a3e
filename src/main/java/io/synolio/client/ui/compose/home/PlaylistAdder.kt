/*
 * Two-argument function object passing the media item and then the target playlist, in that order,
 * straight to ActionsViewModel.addToPlaylist.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

internal class PlaylistAdder(private val viewModel: ActionsViewModel) :
    (AppMediaItem, AppMediaItem.Playlist) -> Unit {

    override fun invoke(item: AppMediaItem, playlist: AppMediaItem.Playlist) =
        viewModel.addToPlaylist(item, playlist)
}

/*
 * Adapts ActionsViewModel.getEditablePlaylists into a suspending no-argument function object; each
 * invocation delegates directly and returns that call's list unchanged.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

internal class EditablePlaylistsLoader(private val viewModel: ActionsViewModel) :
    suspend () -> List<AppMediaItem.Playlist> {

    override suspend fun invoke(): List<AppMediaItem.Playlist> = viewModel.getEditablePlaylists()
}

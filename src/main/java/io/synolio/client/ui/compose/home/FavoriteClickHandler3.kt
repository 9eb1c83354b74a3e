/*
 * File-private function object that hands every clicked item straight to
 * ActionsViewModel.onFavoriteClick, adding no filtering or state of its own.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

private class FavoriteClickHandler3(private val viewModel: ActionsViewModel) :
    (AppMediaItem) -> Unit {

    override fun invoke(item: AppMediaItem) = viewModel.onFavoriteClick(item)
}

/*
 * Adapts ActionsViewModel.onFavoriteClick into a one-argument function object, so each invocation
 * forwards the clicked item unchanged.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

internal class FavoriteClickHandler(private val viewModel: ActionsViewModel) :
        (AppMediaItem) -> Unit {

    override fun invoke(item: AppMediaItem) = viewModel.onFavoriteClick(item)
}

/*
 * Forwards each clicked item unchanged to ActionsViewModel.onFavoriteClick; because the class is
 * private, only code in this file can construct it.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

private class FavoriteClickHandler2(private val viewModel: ActionsViewModel) :
        (AppMediaItem) -> Unit {

    override fun invoke(item: AppMediaItem) = viewModel.onFavoriteClick(item)
}

/*
 * Function object forwarding each item unchanged to ActionsViewModel.onLibraryClick, so callers
 * can hold a plain (AppMediaItem) -> Unit.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.ui.compose.common.viewmodel.ActionsViewModel

internal class LibraryClickHandler(private val viewModel: ActionsViewModel) :
    (AppMediaItem) -> Unit {

    override fun invoke(item: AppMediaItem) = viewModel.onLibraryClick(item)
}

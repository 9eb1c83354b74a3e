/*
 * One-argument function object that hands each clicked PlayableItem unchanged to
 * HomeScreenViewModel.onRecommendationItemClicked.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.PlayableItem

internal class RecommendationItemClick(private val viewModel: HomeScreenViewModel) :
        (PlayableItem) -> Unit {

    override fun invoke(item: PlayableItem) = viewModel.onRecommendationItemClicked(item)
}

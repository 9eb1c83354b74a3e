/*
 * Each variant is one back-stack key for the home page's navigation; Library carries the tab's
 * media type and ItemDetails carries the item to show.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType

/**
 * The pages below the players: the landing page, the library on a tab, search and an item's
 * details.
 */
sealed interface HomeContent {
    data object Landing : HomeContent
    data class Library(val type: MediaType) : HomeContent
    data object Search : HomeContent
    data class ItemDetails(val item: AppMediaItem) : HomeContent
}

/*
 * Routes server media-item events into the library view model's tab lists. Updated, added and
 * deleted events each convert their payload to an app media item and pass it to updateItemInTabs
 * with the matching Update, Add or Delete modification. Any other event type falls through every
 * branch and is ignored.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.events.Event
import io.synolio.client.data.model.server.events.MediaItemAddedEvent
import io.synolio.client.data.model.server.events.MediaItemDeletedEvent
import io.synolio.client.data.model.server.events.MediaItemUpdatedEvent
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(private val vm: LibraryViewModel) : FlowCollector<Event<*>> {
    override suspend fun emit(event: Event<*>) {
        if (event is MediaItemUpdatedEvent) {
            // When toAppMediaItem returns null, the let block is skipped and no tab is changed.
            // The same holds in the add and delete branches below.
            AppMediaItem.toAppMediaItem(event.data)?.let { item ->
                vm.updateItemInTabs(
                    item = item,
                    modification = LibraryViewModel.ListModification.Update
                )
            }
        } else if (event is MediaItemAddedEvent) {
            AppMediaItem.toAppMediaItem(event.data)?.let { item ->
                vm.updateItemInTabs(
                    item = item,
                    modification = LibraryViewModel.ListModification.Add
                )
            }
        } else if (event is MediaItemDeletedEvent) {
            AppMediaItem.toAppMediaItem(event.data)?.let { item ->
                vm.updateItemInTabs(
                    item = item,
                    modification = LibraryViewModel.ListModification.Delete
                )
            }
        }
    }
}

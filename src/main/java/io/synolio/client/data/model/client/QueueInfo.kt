/*
 * A queue reduced to its current item and position; toQueue converts the item, which stays null
 * when the queue has none.
 */
package io.synolio.client.data.model.client

import io.synolio.client.data.model.server.ServerQueue

data class QueueInfo(
    val id: String,
    val currentItem: AppMediaItem?,
    val elapsedTime: Double,
) {
    companion object {
        fun toQueue(queue: ServerQueue) = QueueInfo(
            queue.queueId,
            queue.currentItem?.let { AppMediaItem.toAppMediaItem(it) },
            queue.elapsedTime,
        )
    }
}

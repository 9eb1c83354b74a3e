/*
 * MainDataSource matches player and queue events by objectId or data.
 */
package io.synolio.client.data.model.server.events

import io.synolio.client.data.model.server.EventType

/**
 * A message the server sends on its own, decoded by its event type.
 */
interface Event<T> {
    val event: EventType
    val objectId: String?
    val data: T
}

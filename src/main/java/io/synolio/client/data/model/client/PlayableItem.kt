/*
 * Implemented by the playable AppMediaItem subclasses through their base getters.
 */
package io.synolio.client.data.model.client

/**
 * An item that can be put in a player's queue by its uri.
 */
interface PlayableItem {
    val uri: String
    val name: String
}

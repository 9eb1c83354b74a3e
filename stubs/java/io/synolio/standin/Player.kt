// Stand-in for the home music server, used by tests and runs: a player together with its one queue.
package io.synolio.standin

import kotlinx.serialization.Serializable

@Serializable
class Player(
    val playerId: String,
    val displayName: String,
    var state: String = "idle",
    val queue: MutableList<String> = mutableListOf(),
    var currentIndex: Int? = null,
    var elapsedTime: Double = 0.0,
) {
    val currentUri: String? get() = currentIndex?.let { queue.getOrNull(it) }

    fun clear() {
        queue.clear()
        currentIndex = null
        elapsedTime = 0.0
        state = "idle"
    }
}

/*
 * Keeps the most recent items up to a fixed capacity and overwrites the oldest once full. Every
 * operation runs under one coroutine Mutex, so concurrent callers see consistent state.
 */
package io.synolio.client.player.sendspin.audio

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CircularBuffer<T>(private val capacity: Int) {
    private val mutex = Mutex()
    private val buffer = ArrayList<T>(capacity)
    private var writeIndex = 0

    suspend fun add(item: T) {
        mutex.withLock {
            if (buffer.size < capacity) {
                buffer.add(item)
            } else {
                buffer[writeIndex] = item
            }
            // The index wraps on each add. With capacity 3, after four adds it is 1, the slot that
            // now holds the oldest item.
            writeIndex = (writeIndex + 1) % capacity
        }
    }

    suspend fun size(): Int = mutex.withLock { buffer.size }

    suspend fun takeLast(n: Int): List<T> = mutex.withLock {
        // On an empty buffer the count is 0, so the loop never reaches the modulo by size.
        val count = n.coerceAtMost(buffer.size)
        buildList {
            for (i in 0 until count) {
                // Read backwards from the last entry
                val index = (writeIndex - 1 - i + buffer.size * 2) % buffer.size
                // Inserting at the front returns the items ordered oldest to newest.
                add(0, buffer[index])
            }
        }
    }

    suspend fun takeFirst(n: Int): List<T> = mutex.withLock {
        val count = n.coerceAtMost(buffer.size)
        // writeIndex points to the oldest entry when buffer is full,
        // or to the next insertion slot when not full
        val startIndex = if (buffer.size < capacity) 0 else writeIndex
        buildList {
            for (i in 0 until count) {
                add(buffer[(startIndex + i) % buffer.size])
            }
        }
    }

    suspend fun count(predicate: (T) -> Boolean): Int = mutex.withLock {
        buffer.count(predicate)
    }

    suspend fun clear() {
        mutex.withLock {
            buffer.clear()
            writeIndex = 0
        }
    }
}

/*
 * Unit tests for two audio-sync helpers: a fixed-capacity circular buffer that drops its oldest
 * entries, and a jitter estimator that gives a running mean and a sample standard deviation.
 */
package io.synolio.client.player.sendspin.audio

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AudioSyncTest {
    @Test
    fun circularBufferKeepsTheNewestInOrderAfterWrapAround() = runBlocking {
        val buffer = CircularBuffer<Int>(3)
        (1..5).forEach { buffer.add(it) }
        assertEquals(3, buffer.size())
        // After 1..5 go into a buffer of capacity 3, only 3, 4 and 5 remain. takeFirst reads from
        // the oldest entry and takeLast from the newest.
        assertEquals(listOf(3, 4, 5), buffer.takeFirst(3))
        assertEquals(listOf(4, 5), buffer.takeLast(2))
        assertEquals(2, buffer.count { it % 2 == 1 })
        buffer.clear()
        buffer.add(9)
        // Asking for more entries than the buffer holds returns only those it has.
        assertEquals(listOf(9), buffer.takeLast(5))
    }

    @Test
    fun jitterEstimatorGivesTheRunningMeanAndSampleDeviation() {
        val jitter = JitterEstimator()
        jitter.addSample(10)
        assertEquals(0.0, jitter.stdDev, 0.0)
        listOf(12L, 14L, 16L).forEach { jitter.addSample(it) }
        assertEquals(13.0, jitter.getMean(), 1e-9)
        // For the samples 10, 12, 14 and 16 the mean is 13, and the squared deviations sum to
        // 9+1+1+9=20. Dividing by n−1 gives 20/3, whose square root is about 2.582, so the
        // estimator uses the sample divisor.
        assertEquals(2.5819888974716, jitter.stdDev, 1e-9)
        jitter.reset()
        assertEquals(0.0, jitter.getMean(), 0.0)
    }
}

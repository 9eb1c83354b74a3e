/*
 * Tracks the running mean and sample standard deviation of round-trip times with Welford's online
 * update, keeping no sample history.
 */
package io.synolio.client.player.sendspin.audio

import kotlin.math.sqrt

class JitterEstimator {
    private var mean = 0.0
    private var m2 = 0.0  // Sum of squared differences from mean
    private var count = 0

    fun addSample(rtt: Long) {
        count++
        val delta = rtt - mean
        mean += delta / count
        val delta2 = rtt - mean
        m2 += delta * delta2
    }

    val stdDev: Double
        get() = if (count < 2) 0.0 else sqrt(m2 / (count - 1))

    fun getMean(): Double = mean

    fun reset() {
        count = 0
        mean = 0.0
        m2 = 0.0
    }
}

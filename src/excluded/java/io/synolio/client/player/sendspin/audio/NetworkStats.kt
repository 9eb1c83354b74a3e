/*
 * Immutable snapshot of round-trip time, its spread, sync quality, drop rate and recent underrun
 * count.
 */
package io.synolio.client.player.sendspin.audio

import io.synolio.client.player.sendspin.SyncQuality

data class NetworkStats(
    val smoothedRTT: Double,
    val rttStdDev: Double,
    val syncQuality: SyncQuality,
    val dropRate: Double,
    val recentUnderruns: Int,
)

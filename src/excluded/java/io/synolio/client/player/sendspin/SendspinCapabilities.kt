/*
 * Builds the hello payload a Sendspin client sends to declare its identity and what it can play.
 * buildClientHello copies the client id, device name and buffer capacity from the config. It fills
 * player support with a format list that crosses every sample rate with every bit depth, all
 * stereo and all in the one preferred codec. Nothing is kept between calls.
 */
package io.synolio.client.player.sendspin

import io.synolio.client.player.sendspin.audio.Codec
import io.synolio.client.player.sendspin.model.AudioFormatSpec
import io.synolio.client.player.sendspin.model.ClientHelloPayload
import io.synolio.client.player.sendspin.model.DeviceInfo
import io.synolio.client.player.sendspin.model.MetadataSupport
import io.synolio.client.player.sendspin.model.PlayerSupport
import io.synolio.client.player.sendspin.model.VersionedRole

/**
 * Vocabulary the wrapper speaks to Sendspin: roles and format matrix.
 */
object SendspinCapabilities {

    private fun buildSupportedFormats(codecPreference: Codec): List<AudioFormatSpec> =
            buildList {
                // Rate is the outer loop, so two rates times three depths give six formats in
                // order: 44100 at 16, 24 and 32 bits, then 48000 at the same depths.
                for (rate in SUPPORTED_SAMPLE_RATES) for (bitDepth in SUPPORTED_BIT_DEPTHS) add(
                        AudioFormatSpec(
                                codecPreference.sendspinAudioCodec,
                                CHANNELS,
                                rate,
                                bitDepth
                        )
                )
            }

    /**
     * Only the player and metadata roles are declared; the player lists no commands and metadata
     * support gets an empty list.
     */
    fun buildClientHello(config: SendspinConfig, codecPreference: Codec): ClientHelloPayload {
        return ClientHelloPayload(
                clientId = config.clientId,
                name = config.deviceName,
                deviceInfo = DeviceInfo.current,
                version = PROTOCOL_VERSION,
                supportedRoles = listOf(VersionedRole.PLAYER_V1, VersionedRole.METADATA_V1),
                playerSupport = PlayerSupport(
                        supportedFormats = buildSupportedFormats(codecPreference),
                        bufferCapacity = config.bufferCapacityMicros,
                        supportedCommands = emptyList(),
                ),
                metadataSupport = MetadataSupport(emptyList()),
                null,
                null,
        )
    }

    private const val PROTOCOL_VERSION = 1
    private const val CHANNELS = 2
    /**
     * Each rate added here adds one format per bit depth to the hello.
     */
    private val SUPPORTED_SAMPLE_RATES = listOf(44_100, 48_000)
    private val SUPPORTED_BIT_DEPTHS = listOf(16, 24, 32)
}

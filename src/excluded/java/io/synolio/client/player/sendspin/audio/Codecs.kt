/*
 * Names OPUS as the default codec and lists OPUS, FLAC and PCM in order.
 */
package io.synolio.client.player.sendspin.audio

object Codecs {
    val default = Codec.OPUS
    val list = listOf(
        Codec.OPUS,
        Codec.FLAC,
        Codec.PCM,
    )
}

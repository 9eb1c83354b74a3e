/*
 * Maps a name to a Codec, returning null when the lookup throws.
 */
package io.synolio.client.player.sendspin.audio

fun codecByName(name: String): Codec? = try {
    Codec.valueOf(name)
} catch (e: Exception) {
    null
}

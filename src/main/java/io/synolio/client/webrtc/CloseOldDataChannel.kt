package io.synolio.client.webrtc

/**
 * Closes [oldChannel], a data channel that has been superseded by a new one.
 */
suspend fun closeOldDataChannel(oldChannel: DataChannelWrapper) {
    // Only the superseded channel passed in is closed here.
    oldChannel.close()
}

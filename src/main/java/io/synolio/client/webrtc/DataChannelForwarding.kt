package io.synolio.client.webrtc

import io.synolio.client.webrtc.model.SignalingMessage

/**
 * Listens for remote-created data channels on [pc] and attaches the
 * "ma-api" channel to the manager.
 *
 * Collects [pc]'s [PeerConnectionWrapper.dataChannels]. Each emitted channel
 * is logged. When the label is `"ma-api"`,
 * [WebRTCConnectionManager.setupDataChannel] is invoked with the session ID
 * from [connected]; other channels are ignored. Exceptions thrown while
 * collecting are logged and swallowed.
 */
suspend fun forwardDataChannels(
    pc: PeerConnectionWrapper,
    manager: WebRTCConnectionManager,
    connected: SignalingMessage.Connected
) {
    try {
        pc.dataChannels.collect { channel ->
            manager.logger.i("Remote data channel received: ${channel.label}")

            // Only the "ma-api" channel is attached; channels with any other label are logged and
            // dropped while collection continues.
            if (channel.label == "ma-api") {
                manager.logger.i("Server created ma-api channel - using it for communication")
                // A null session ID is passed on as an empty string.
                manager.setupDataChannel(channel, connected.sessionId ?: "")
            }
        }
    } catch (e: Exception) {
        manager.logger.e("Error collecting data channels", e)
    }
}

package io.synolio.client.webrtc

import io.synolio.client.webrtc.model.PeerConnectionStateValue
import io.synolio.client.webrtc.model.WebRTCConnectionState
import io.synolio.client.webrtc.model.WebRTCError

/**
 * Watches [pc]'s [PeerConnectionWrapper.connectionState] flow and reacts to
 * terminal / problem states.
 *
 * Each emitted [PeerConnectionStateValue] is logged at debug level.
 * [PeerConnectionStateValue.FAILED] and [PeerConnectionStateValue.DISCONNECTED]
 * both transition the manager into [WebRTCConnectionState.Error] with
 * [WebRTCError.ConnectionError] and trigger [WebRTCConnectionManager.cleanup]
 * (logged as error and warning respectively). [PeerConnectionStateValue.CLOSED]
 * does the same, but only when the current state is not
 * [WebRTCConnectionState.Idle]. All other states are observation-only.
 * Exceptions thrown while collecting are logged and swallowed.
 */
suspend fun monitorConnectionState(pc: PeerConnectionWrapper, manager: WebRTCConnectionManager) {
    try {
        pc.connectionState.collect { state ->
            manager.logger.d("Peer connection state: $state")

            when (state) {
                PeerConnectionStateValue.FAILED -> {
                    manager.logger.e("ICE connection failed")
                    // The Error state is published before cleanup() runs, so observers see the
                    // failure first.
                    manager._connectionState.value =
                        WebRTCConnectionState.Error(WebRTCError.ConnectionError("ICE connection failed"))
                    manager.cleanup()
                }

                // DISCONNECTED is treated like FAILED: the manager moves to Error and cleans up,
                // rather than waiting for the connection to come back.
                PeerConnectionStateValue.DISCONNECTED -> {
                    manager.logger.w("ICE connection disconnected")
                    manager._connectionState.value =
                        WebRTCConnectionState.Error(WebRTCError.ConnectionError("ICE connection disconnected"))
                    manager.cleanup()
                }

                // When the state is already Idle, CLOSED produces no Error and no further
                // cleanup() call.
                PeerConnectionStateValue.CLOSED -> {
                    manager.logger.i("ICE connection closed")
                    // Only transition to Error if not already Idle
                    if (manager._connectionState.value !is WebRTCConnectionState.Idle) {
                        manager._connectionState.value =
                            WebRTCConnectionState.Error(WebRTCError.ConnectionError("ICE connection closed"))
                        manager.cleanup()
                    }
                }

                else -> { /* Monitor only */ }
            }
        }
    } catch (e: Exception) {
        // An exception ends the collection, so later state changes are no longer handled.
        manager.logger.e("Error collecting connection state", e)
    }
}

/*
 * Turns each connection state into the status line shown at the top of the home screen. The when
 * covers every state, and an error shows its exception message, or a fixed fallback when that
 * message is null.
 */
package io.synolio.client.ui.compose.common

import io.synolio.client.utils.SessionState

fun sessionStateText(state: SessionState): String = when (state) {
    SessionState.Connecting -> "Connecting…"
    is SessionState.Connected.Direct -> "Connected to ${state.connectionInfo.host}:${state.connectionInfo.port}"
    is SessionState.Connected.WebRTC -> "Connected by remote ID ${state.remoteId.rawId}"
    is SessionState.Reconnecting -> "Reconnecting…"
    SessionState.Disconnected.Initial -> "Not connected"
    SessionState.Disconnected.ByUser -> "Disconnected"
    SessionState.Disconnected.NoServerData -> "No server configured"
    is SessionState.Disconnected.Error -> state.exception.message ?: "Connection failed"
}

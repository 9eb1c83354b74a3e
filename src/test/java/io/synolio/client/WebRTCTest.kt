/*
 * UI tests for connecting to the server by remote ID over WebRTC, with signaling through the test
 * server's /signaling WebSocket. The first test types IDs into settings and checks that a
 * malformed ID is rejected, that an unknown ID fails, and that a lowercase ID is accepted, with
 * the mode and the upper-case ID saved. The second test seeds those settings so the app connects
 * on launch. It then drops the server's connections and checks that the session passes through
 * Reconnecting and returns to logged in, keeping its user.
 */
package io.synolio.client

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import io.synolio.client.utils.AuthProcessState
import io.synolio.client.utils.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class WebRTCTest : AppTestBase() {
    /**
     * A getter, so server.port is read at each use rather than when the test object is built.
     */
    private val signalingUrl get() = "ws://127.0.0.1:${server.port}/signaling"

    private fun connectByRemoteId(remoteId: String) {
        // performTextReplacement overwrites whatever the previous attempt left in the field.
        compose.onNodeWithText("Remote ID").performTextReplacement(remoteId)
        compose.onNodeWithText("Signaling server").performTextReplacement(signalingUrl)
        click("Connect by remote ID")
    }

    /**
     * The cast gives null for any other session state, so every such state counts as not logged
     * in.
     */
    private fun loggedIn() = (state as? SessionState.Connected.WebRTC)?.authProcessState == AuthProcessState.LoggedIn

    @Test
    fun connectsByRemoteIdAndTalksOverTheDataChannel() {
        launch()
        click("Open settings")
        connectByRemoteId("not valid!")
        waitForText("Invalid remote ID")
        connectByRemoteId("UNKNOWN-REMOTE-1")
        waitForText("WebRTC connection failed: ")
        // A lowercase ID must be accepted and then shown and saved in upper case.
        connectByRemoteId(server.remoteId.lowercase())
        waitForText("Connected by remote ID STANDINREMOTE0001")
        assertEquals("webrtc", settings.lastConnectionMode.value)
        assertEquals("STANDINREMOTE0001", settings.webrtcRemoteId.value)
        // Login goes through the client directly, because the test only needs a logged-in session
        // before returning to the player screen.
        runBlocking { serviceClient.login("alice", "secret") }
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Morning Light ·")
    }

    @Test
    fun reconnectsOverWebRTCKeepingServerInfoAndUser() {
        settings.setWebrtcRemoteId("STANDINREMOTE0001")
        settings.setSignalingServerUrl(signalingUrl)
        settings.setLastConnectionMode("webrtc")
        launch()
        await { state is SessionState.Connected.WebRTC && (state as SessionState.Connected).serverInfo != null }
        runBlocking { serviceClient.login("alice", "secret") }
        await { loggedIn() }
        // Subscribes before the connections drop so the short-lived Reconnecting state is not
        // missed. Dispatchers.Unconfined starts the collection at once on this thread, before
        // async returns.
        val reconnecting = GlobalScope.async(Dispatchers.Unconfined) {
            serviceClient.sessionState.first { it is SessionState.Reconnecting.WebRTC } as SessionState.Reconnecting
        }
        server.dropConnections()
        await { reconnecting.isCompleted }
        // The Reconnecting state must still carry the logged-in user.
        assertEquals("alice", runBlocking { reconnecting.await() }.user?.username)
        // Logged in must return with no second call to login.
        await { loggedIn() }
        waitForText("Morning Light ·")
    }
}

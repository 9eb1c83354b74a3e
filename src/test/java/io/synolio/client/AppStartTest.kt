package io.synolio.client

import org.junit.Test

class AppStartTest : AppTestBase() {
    @Test
    fun startsWithoutServerAndOffersSettings() {
        launch()
        waitForText("No server configured")
        click("Open settings")
        waitForText("Connect by remote ID")
    }

    @Test
    fun storedWebRTCModeWithoutRemoteIdCountsAsNoServer() {
        settings.setLastConnectionMode("webrtc")
        launch()
        waitForText("No server configured")
    }

    @Test
    fun autoConnectsToStoredServerAndShowsPlayers() {
        launchLoggedIn()
        waitForText("Connected to 127.0.0.1:${server.port}")
        waitForText("Morning Light")
    }
}

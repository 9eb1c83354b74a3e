// The host's part of a run, standing in for the Android device: starts the stand-in music server,
// stores its address in the app's settings as a user would (directly, or by remote ID over WebRTC
// with -Dapp.mode=webrtc), launches MainActivity under Robolectric, logs in, waits for the players,
// saves a screenshot to target/app-run.png and prints the screen's text. See README, "Start".
package io.synolio.standin

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import io.synolio.client.MainActivity
import io.synolio.client.api.ConnectionInfo
import io.synolio.client.api.ServiceClient
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.utils.SessionState
import io.synolio.client.webrtc.model.RemoteId
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val server = StandInServer().start()
        val settings = GlobalContext.get().get<SettingsRepository>()
        if (System.getProperty("app.mode") == "webrtc") {
            settings.setWebrtcRemoteId(RemoteId.parse(server.remoteId)!!.rawId)
            settings.setSignalingServerUrl("ws://127.0.0.1:${server.port}/signaling")
            settings.setLastConnectionMode("webrtc")
        } else {
            settings.updateConnectionInfo(ConnectionInfo("127.0.0.1", server.port, false))
            settings.setLastConnectionMode("direct")
        }
        ActivityScenario.launch(MainActivity::class.java)
        val client = GlobalContext.get().get<ServiceClient>()
        compose.waitUntil(30_000) { client.sessionState.value is SessionState.Connected }
        runBlocking { client.login("alice", "secret") }
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("Kitchen")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        File("target/app-run.png").outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Session: ${client.sessionState.value::class.qualifiedName}")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" ")) }
        client.disconnect()
        server.stop()
    }
}

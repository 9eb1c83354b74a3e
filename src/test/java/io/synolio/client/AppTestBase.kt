package io.synolio.client

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import io.synolio.client.api.ConnectionInfo
import io.synolio.client.api.ServiceClient
import io.synolio.client.settings.SettingsRepository
import io.synolio.client.utils.SessionState
import io.synolio.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Runs the real app (MainApplication, Koin, MainActivity) against the stand-in server on
 * 127.0.0.1, storing settings the way the app stores them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    val server: StandInServer = StandInServer().start()

    val settings get() = GlobalContext.get().get<SettingsRepository>()
    val serviceClient get() = GlobalContext.get().get<ServiceClient>()
    val state get() = serviceClient.sessionState.value

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    fun storeServer() {
        settings.updateConnectionInfo(ConnectionInfo("127.0.0.1", server.port, false))
        settings.setLastConnectionMode("direct")
    }

    /** Starts the app connected to the stand-in and logged in as alice. */
    fun launchLoggedIn(): ActivityScenario<MainActivity> {
        storeServer()
        val scenario = launch()
        await { state is SessionState.Connected }
        runBlocking { serviceClient.login("alice", "secret") }
        waitForText("Kitchen")
        return scenario
    }

    fun await(timeoutMillis: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeoutMillis, condition)

    fun waitForText(text: String, timeoutMillis: Long = 15_000) = compose.waitUntil(timeoutMillis) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    @After
    fun stopApp() {
        GlobalContext.getOrNull()?.get<ServiceClient>()?.disconnect()
        stopKoin()
        server.stop()
    }
}

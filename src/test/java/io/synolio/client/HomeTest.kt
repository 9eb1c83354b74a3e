package io.synolio.client

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import io.synolio.client.data.MainDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

class HomeTest : AppTestBase() {
    /** The players bar's icon buttons: refresh, move left, move right, move the queue. */
    private fun barButtons() = compose.onAllNodes(SemanticsMatcher("icon button without label") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config
    })

    private val inDialog = hasAnyAncestor(isDialog()) and hasClickAction()

    private val selectedPlayer get() = GlobalContext.get().get<MainDataSource>().selectedPlayerId.value

    private fun swipePager() =
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("DSP settings"))).performTouchInput { swipeLeft() }

    private fun openMenu(item: String) = compose.onNodeWithContentDescription("Actions for $item").performClick()

    private fun queueOf(player: String) = synchronized(server.state) { server.state.player(player).currentUri }

    @Test
    fun pagerShowsRefreshesReordersAndMovesTheQueue() {
        launchLoggedIn()
        waitForText("Morning Light")
        swipePager()
        await { selectedPlayer == "living" }
        barButtons()[1].performClick()
        await { settings.playersSorting.value == listOf("living", "kitchen") }
        synchronized(server.state) { server.state.player("living").state = "paused" }
        barButtons()[0].performClick()
        waitForText("paused")
        swipePager()
        await { selectedPlayer == "kitchen" }
        barButtons()[3].performClick()
        compose.onNode(hasText("Living Room") and hasClickAction()).performClick()
        await { queueOf("living") == "library://track/1" }
        assertNull(queueOf("kitchen"))
        waitForText("Nothing playing")
    }

    @Test
    fun playerSettingsOpenTheServersPagesForThatPlayer() {
        launchLoggedIn()
        val base = "http://127.0.0.1:${server.port}#/settings/editplayer/kitchen"
        click("Settings")
        assertEquals(base, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        click("DSP settings")
        assertEquals("$base/dsp", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun recommendationsAndPlayOptionsPlayOnTheSelectedPlayer() {
        launchLoggedIn()
        click("Night Harbor")
        waitForText("Neon Rain ·")
        openMenu("Static Bloom")
        click("Play next")
        await { synchronized(server.state) { server.state.player("kitchen").queue.getOrNull(1) } == "library://track/6" }
        openMenu("Static Bloom")
        click("Play now")
        waitForText("Static Bloom ·")
    }

    @Test
    fun itemMenuChangesFavoritesLibraryAndPlaylistsWithAToast() {
        launchLoggedIn()
        openMenu("Morning Light")
        click("Remove from favorites")
        waitForText("Removed Morning Light from favorites")
        openMenu("Night Harbor")
        click("Remove from library")
        waitForText("Removed Night Harbor from library")
        openMenu("Static Bloom")
        click("Add to playlist")
        await { compose.onAllNodes(hasText("Road Trip Mix") and inDialog).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, compose.onAllNodes(hasText("Editors' Picks") and inDialog).fetchSemanticsNodes().size)
        compose.onNode(hasText("Road Trip Mix") and inDialog).performClick()
        waitForText("Added Static Bloom to Road Trip Mix")
        openMenu("Static Bloom")
        click("Add to playlist")
        await { compose.onAllNodes(hasText("Road Trip Mix") and inDialog).fetchSemanticsNodes().isNotEmpty() }
        synchronized(server.state) { server.state.item("library://playlist/1").isEditable = false }
        compose.onNode(hasText("Road Trip Mix") and inDialog).performClick()
        waitForText("Playlist is not editable")
    }

    @Test
    fun playersFollowTheServersEvents() {
        launchLoggedIn()
        server.removePlayer("living")
        await { barButtons().fetchSemanticsNodes().size == 1 }
        server.addPlayer("office", "Office")
        await { barButtons().fetchSemanticsNodes().size == 4 }
        barButtons()[3].performClick()
        waitForText("Office")
    }
}

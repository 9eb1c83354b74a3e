/*
 * UI tests of the library screens, run against the server that AppTestBase provides. Each test
 * logs in with launchLoggedIn and acts through the compose rule. Because server replies and item
 * events arrive asynchronously, each check polls with await or waitForText instead of asserting at
 * once. The last test reads the server's player state inside a synchronized block on server.state,
 * as the events test does when it writes to it.
 */
package io.synolio.client

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.library.LibraryViewModel
import io.synolio.client.utils.SessionState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LibraryTest : AppTestBase() {
    /**
     * Counts the matching nodes instead of asserting on a single node, so an absent text gives
     * false instead of failing, which lets await poll until a text disappears.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun libraryOpensOnTheShortcutsTabAndFiltersEachTabOnItsOwn() {
        launchLoggedIn()
        click("Albums")
        waitForText("Paper Satellites")
        // The events test later puts Lantern Songs into the library, so it starts outside it, and
        // its absence here shows the Albums tab lists library items only.
        assertEquals(false, shown("Lantern Songs"))
        // The field's label names its tab, so this query should narrow only the Albums list.
        compose.onNodeWithText("Search Albums").performTextInput("night")
        await { !shown("Paper Satellites") && shown("Night Harbor") }
        // The query is cleared before Favorites is turned on, so the next change in the list can
        // only come from the favorites filter.
        compose.onNodeWithText("Search Albums").performTextClearance()
        click("Favorites")
        await { !shown("Paper Satellites") && shown("Blue Horizon") }
        // Artists keeps its own filters, so the Albums query and favorites setting must not hide
        // Coral Static.
        click("Artists")
        waitForText("Coral Static")
    }

    @Test
    fun everyTabShowsLoadingWhileItsLoadOnConnectRuns() {
        // The view model is built without launching the activity, so this test alone drives the
        // main looper.
        val viewModel = LibraryViewModel(serviceClient)
        storeServer()
        serviceClient.connect(settings.connectionInfo.value!!)
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 15_000
        // Runs main-looper tasks one at a time and stops at the first Connected state, catching
        // the tabs before any load on connect can post its result. It sleeps only while the looper
        // is idle so background work can queue more tasks, and the 15-second deadline ends the
        // loop even if Connected never comes.
        while (viewModel.state.value.connection !is SessionState.Connected && System.currentTimeMillis() < deadline) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        val tabs = viewModel.state.value.tabs
        // Compares against a list of Loading values the same length as the tabs, so the check
        // holds for any number of tabs and the failure shows which tab differs.
        assertEquals(tabs.map { DataState.Loading }, tabs.map { it.dataState })
    }

    @Test
    fun libraryListsFollowTheServersItemEvents() {
        launchLoggedIn()
        click("Albums")
        waitForText("Paper Satellites")
        // Each row's actions menu is found by the content description "Actions for" plus the item
        // name.
        compose.onNodeWithContentDescription("Actions for Paper Satellites").performClick()
        click("Add to favorites")
        // The row's subtitle gains "favorite" only once the change comes back from the server,
        // showing that the row updated in place.
        waitForText("album · favorite")
        compose.onNodeWithContentDescription("Actions for Night Harbor").performClick()
        click("Remove from library")
        await { !shown("Night Harbor") }
        // This changes the server state with no client request, so Lantern Songs can only appear
        // through the server's item event.
        synchronized(server.state) { server.state.setInLibrary("library://album/4", true) }
        waitForText("Lantern Songs")
    }

    @Test
    fun searchShowsResultsBySectionAndCanKeepToTheLibrary() {
        launchLoggedIn()
        click("Search")
        compose.onNodeWithText("Search").performTextInput("fox")
        waitForText("Foxglove")
        // One query fills several sections: the matches and the Tracks and Artists section headers
        // must all be on screen together.
        assertEquals(true, shown("The Quiet Foxes") && shown("Tracks") && shown("Artists"))
        // isToggleable must match exactly one node, the library-only switch; a second toggleable
        // node would make onNode fail.
        compose.onNode(isToggleable()).performClick()
        // With the switch on, Foxglove and the whole Tracks section go away, so they must come
        // from outside the library.
        await { !shown("Foxglove") && !shown("Tracks") }
        // The field is now found by the text typed into it, "fox", rather than by its "Search"
        // label.
        compose.onNodeWithText("fox").performTextClearance()
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Recommendations")
    }

    @Test
    fun itemDetailsOpenAnItemsContentAndPlayIt() {
        launchLoggedIn()
        click("Artists")
        click("Miles Ahead")
        waitForText("Night Harbor")
        click("Blue Horizon")
        waitForText("Tidal Clock")
        click("Tidal Clock")
        // This waits for a text that starts with the title followed by " ·", which is a different
        // text from the plain list row.
        waitForText("Tidal Clock ·")
        // Checks the server side: the kitchen player's current uri must be the track that was
        // tapped.
        assertEquals("library://track/3", synchronized(server.state) { server.state.player("kitchen").currentUri })
    }
}

/*
 * Robolectric tests of rules that need no UI: how LibraryViewModel applies item add, update and
 * delete events to its tabs under each tab's favorites and search filters, and how RemoteId.parse
 * cleans and rejects typed IDs. The view model takes its ServiceClient from the Koin global
 * context when the test object is built. Koin is stopped after each test, so no test starts with
 * the previous test's context.
 */
package io.synolio.client.ui.compose.library

import android.os.Looper
import io.synolio.client.api.ServiceClient
import io.synolio.client.data.model.client.AppMediaItem
import io.synolio.client.data.model.server.MediaType
import io.synolio.client.data.model.server.ServerMediaItem
import io.synolio.client.ui.compose.common.DataState
import io.synolio.client.ui.compose.library.LibraryViewModel.ListModification
import io.synolio.client.ui.compose.library.LibraryViewModel.Tab
import io.synolio.client.webrtc.model.RemoteId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryRulesTest {
    private fun item(id: String, type: MediaType, name: String, favorite: Boolean = false) =
        AppMediaItem.toAppMediaItem(ServerMediaItem(id, "library", name, type, "library://$type/$id", favorite))!!

    private val viewModel = LibraryViewModel(GlobalContext.get().get<ServiceClient>())

    private fun names(tab: Tab) =
        (viewModel.state.value.tabs.first { it.tab == tab }.dataState as DataState.Data).data.map { it.name }

    @After
    fun stop() = stopKoin()

    @Test
    fun itemEventsChangeOnlyTheTabsTheyBelongToAndMatch() {
        val blue = item("1", MediaType.ALBUM, "Blue", favorite = true)
        viewModel.setOnlyFavorites(Tab.ALBUMS, true)
        viewModel.setSearchQuery(Tab.TRACKS, "light")
        // Idles the main looper so both filter settings have taken effect before any tab data is
        // set.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.updateTabState(Tab.ALBUMS, DataState.Data(listOf(blue)))
        viewModel.updateTabState(Tab.TRACKS, DataState.Data(emptyList()))
        // Amber is a favorite album, so it joins the favorites-only Albums tab. Coral is not a
        // favorite and is left out. The tab stays sorted by name, giving Amber, Blue.
        viewModel.updateItemInTabs(item("2", MediaType.ALBUM, "Amber", favorite = true), ListModification.Add)
        viewModel.updateItemInTabs(item("3", MediaType.ALBUM, "Coral"), ListModification.Add)
        // Dark is a track that does not contain the Tracks query "light", so only Morning Light
        // joins that tab.
        viewModel.updateItemInTabs(item("4", MediaType.TRACK, "Dark"), ListModification.Add)
        viewModel.updateItemInTabs(item("5", MediaType.TRACK, "Morning Light"), ListModification.Add)
        assertEquals(listOf("Amber", "Blue"), names(Tab.ALBUMS))
        assertEquals(listOf("Morning Light"), names(Tab.TRACKS))
        // This update clears Blue's favorite flag, so Blue leaves the favorites-only tab instead
        // of being edited in place.
        viewModel.updateItemInTabs(item("1", MediaType.ALBUM, "Blue"), ListModification.Update)
        assertEquals(listOf("Amber"), names(Tab.ALBUMS))
        viewModel.updateItemInTabs(item("5", MediaType.TRACK, "Morning Light"), ListModification.Delete)
        assertEquals(emptyList<String>(), names(Tab.TRACKS))
    }

    @Test
    fun remoteIdsAreCleanedAndChecked() {
        assertEquals("ABCD1234EF", RemoteId.parse(" abcd-1234 ef ")?.rawId)
        // ABC-123 cleans to six characters and is rejected, while the ten-character ID above is
        // accepted.
        assertNull(RemoteId.parse("ABC-123"))
        // The "!" character is not allowed.
        assertNull(RemoteId.parse("ABCD1234!"))
        // 33 characters exceeds the length the parser allows.
        assertNull(RemoteId.parse("A".repeat(33)))
    }
}

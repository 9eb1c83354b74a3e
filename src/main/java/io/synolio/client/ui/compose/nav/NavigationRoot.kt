/*
 * Holds a back stack that starts at Home: Home pushes Settings, and both system back and Settings'
 * own back pop the top entry. removeLastOrNull does nothing when the stack is empty.
 */
package io.synolio.client.ui.compose.nav

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import io.synolio.client.ui.compose.home.HomeScreen
import io.synolio.client.ui.compose.settings.SettingsScreen

@Composable
fun NavigationRoot() {
    val backStack = rememberNavBackStack(NavScreen.Home)
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            entry<NavScreen.Home> { HomeScreen(onOpenSettings = { backStack.add(NavScreen.Settings) }) }
            entry<NavScreen.Settings> { SettingsScreen(onBack = { backStack.removeLastOrNull() }) }
        },
    )
}

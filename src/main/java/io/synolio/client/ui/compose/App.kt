/*
 * Resolves the saved theme choice to one dark-or-light flag, then applies that flag to both the
 * system appearance and the app theme around the navigation tree.
 */
package io.synolio.client.ui.compose

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.synolio.client.ui.compose.nav.NavigationRoot
import io.synolio.client.ui.theme.AppTheme
import io.synolio.client.ui.theme.SystemAppearance
import io.synolio.client.ui.theme.ThemeSetting
import io.synolio.client.ui.theme.ThemeViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun App() {
    val themeViewModel = koinViewModel<ThemeViewModel>()
    // Until the flow emits, FollowSystem applies, so the first frame matches the device setting.
    val theme by themeViewModel.theme
        .collectAsStateWithLifecycle(initialValue = ThemeSetting.FollowSystem)

    val darkTheme = when (theme) {
        ThemeSetting.Dark -> true
        ThemeSetting.Light -> false
        // Read during composition, so a device theme change restyles the app without altering the
        // saved choice.
        ThemeSetting.FollowSystem -> isSystemInDarkTheme()
    }

    SystemAppearance(isDark = darkTheme)

    AppTheme(darkTheme = darkTheme) {
        NavigationRoot()
    }
}

/*
 * Exposes the stored theme as a flow and writes choices back to SettingsRepository, keeping no
 * state of its own.
 */
package io.synolio.client.ui.theme

import androidx.lifecycle.ViewModel
import io.synolio.client.settings.SettingsRepository
import kotlinx.coroutines.flow.Flow

class ThemeViewModel(private val settings: SettingsRepository) : ViewModel() {
    val theme: Flow<ThemeSetting> = settings.theme

    fun setTheme(theme: ThemeSetting) = settings.setTheme(theme)
}

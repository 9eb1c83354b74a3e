/*
 * Serializable singleton navigation keys for the Home and Settings screens, usable on a back
 * stack.
 */
package io.synolio.client.ui.compose.nav

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

sealed interface NavScreen: NavKey {

    @Serializable
    data object Home : NavScreen

    @Serializable
    data object Settings : NavScreen

}

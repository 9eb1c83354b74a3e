/*
 * Sets the status bar icon appearance from isDark, rerunning whenever the view or isDark changes.
 */
package io.synolio.client.ui.theme

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Light status bar icons on a dark theme and dark ones on a light theme.
 */
@Composable
fun SystemAppearance(isDark: Boolean) {
    val view = LocalView.current
    LaunchedEffect(view, isDark) {
        // Does nothing when the view's context is not itself an Activity, for example a wrapped
        // context.
        val window = (view.context as? Activity)?.window ?: return@LaunchedEffect
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
    }
}

/*
 * Pairs a trigger drawn by the caller with a dropdown of titled options that may have icons. The
 * open or closed state is kept here, so callers supply only the trigger and the list.
 */
package io.synolio.client.ui.compose.common

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * A button that opens a menu of [options]; choosing one closes the menu.
 */
@Composable
fun OverflowMenu(
    modifier: Modifier,
    button: @Composable (onClick: () -> Unit) -> Unit,
    options: List<OverflowMenuOption>,
) {
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        // The trigger gets a callback that only opens the menu; the menu closes on dismiss or
        // after a pick.
        button { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each entry closes the menu first, then runs its option's action.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.title) },
                    leadingIcon = option.icon?.let { icon -> { Icon(icon, null) } },
                    onClick = {
                        expanded = false
                        option.onClick()
                    },
                )
            }
        }
    }
}

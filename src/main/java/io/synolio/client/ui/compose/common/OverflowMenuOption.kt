package io.synolio.client.ui.compose.common

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * UI-layer model for an overflow-menu entry.
 */
data class OverflowMenuOption(
    val title: String,
    val icon: ImageVector? = null,
    val onClick: () -> Unit,
)

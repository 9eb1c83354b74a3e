/*
 * Pairs a library entry's display name and icon with an optional media type.
 */
package io.synolio.client.ui.compose.home

import androidx.compose.ui.graphics.vector.ImageVector
import io.synolio.client.data.model.server.MediaType

data class LibraryItem(
    val name: String,
    val icon: ImageVector,
    val type: MediaType?
)

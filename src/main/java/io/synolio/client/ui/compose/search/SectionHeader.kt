/*
 * Draws a section title in titleMedium with 12dp padding, the same style as the landing screen's
 * Recommendations title.
 */
package io.synolio.client.ui.compose.search

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SectionHeader(title: String) {
    Text(title, Modifier.padding(12.dp), style = MaterialTheme.typography.titleMedium)
}

/*
 * Remembers a WaveformPainter built with the given color and a fixed 3f, rebuilding it only when
 * the color changes.
 */
package io.synolio.client.ui.compose.common.painters

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
fun rememberWaveformPainter(color: Color): WaveformPainter {
    return remember(color) {
        WaveformPainter(color, 3f)
    }
}

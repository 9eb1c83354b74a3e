/*
 * Shows the current toast of a ToastState as a bottom-centred card in inverse colours and clears
 * it once its duration has passed.
 */
package io.synolio.client.ui.compose.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun ToastHost(toastState: ToastState) {
    // While no toast is set, nothing is drawn and no timer runs.
    val toast = toastState.current ?: return
    // Keyed on the toast, so a replacing toast restarts the timer; the identity check clears only
    // the toast this timer was started for.
    LaunchedEffect(toast) {
        delay(toast.duration.millis)
        if (toastState.current === toast) toastState.current = null
    }
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.BottomCenter) {
        Surface(color = MaterialTheme.colorScheme.inverseSurface, shape = MaterialTheme.shapes.medium) {
            Text(toast.message, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.inverseOnSurface)
        }
    }
}

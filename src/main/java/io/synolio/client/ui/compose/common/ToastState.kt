/*
 * Holds the one visible toast as Compose state; showToast overwrites it, and only code in this
 * module can clear it.
 */
package io.synolio.client.ui.compose.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The toast on screen, if any; a new one replaces it. [ToastHost] shows it for its duration.
 */
class ToastState {
    var current by mutableStateOf<ToastData?>(null)
        internal set

    suspend fun showToast(message: String, duration: ToastDuration = ToastDuration.SHORT) {
        current = ToastData(message, duration)
    }
}

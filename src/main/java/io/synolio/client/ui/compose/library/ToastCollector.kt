/*
 * Adapts ToastState as a FlowCollector, so collecting a string flow with it shows each emitted
 * string as a toast.
 */
package io.synolio.client.ui.compose.library

import io.synolio.client.ui.compose.common.ToastState
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(
    private val toastState: ToastState,
) : FlowCollector<String> {
    override suspend fun emit(toast: String) {
        toastState.showToast(toast)
    }
}

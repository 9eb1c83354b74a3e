/*
 * Bridges a string flow to ToastState: every emitted string goes unchanged to showToast, in the
 * order the flow emits them.
 */
package io.synolio.client.ui.compose.home

import io.synolio.client.ui.compose.common.ToastState

import kotlinx.coroutines.flow.FlowCollector

/** Shows each collected toast message via [ToastState]. */
internal class HomeToastCollector(private val toastState: ToastState) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        toastState.showToast(value)
    }
}

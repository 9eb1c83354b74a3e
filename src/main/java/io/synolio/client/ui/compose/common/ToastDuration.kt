/*
 * Fixed toast display lengths, each carrying its duration in milliseconds.
 */
package io.synolio.client.ui.compose.common

enum class ToastDuration(val millis: Long) {
    SHORT(2000L),
    LONG(3500L),
}

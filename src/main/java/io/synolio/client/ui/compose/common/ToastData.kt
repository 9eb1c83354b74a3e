/*
 * Pairs a toast message with its display duration, short by default.
 */
package io.synolio.client.ui.compose.common

data class ToastData(val message: String, val duration: ToastDuration = ToastDuration.SHORT)

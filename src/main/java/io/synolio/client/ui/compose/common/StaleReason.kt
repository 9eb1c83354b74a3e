/*
 * Enumerates two causes of a stale state: reconnecting, or a persistent error.
 */
package io.synolio.client.ui.compose.common

enum class StaleReason {
    RECONNECTING,

    PERSISTENT_ERROR,
}

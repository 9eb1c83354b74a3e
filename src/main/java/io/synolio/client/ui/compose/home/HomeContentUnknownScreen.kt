/*
 * Always throws IllegalStateException naming the screen; the Nothing return type marks it as a
 * fallback that never returns.
 */
package io.synolio.client.ui.compose.home

internal object HomeContentUnknownScreen : (Any) -> Nothing {
    override fun invoke(screen: Any): Nothing {
        error("Unknown screen $screen")
    }
}

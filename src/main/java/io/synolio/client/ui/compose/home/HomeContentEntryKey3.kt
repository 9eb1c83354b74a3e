/*
 * Singleton function object delegating every key straight to defaultContentKey, holding no state.
 */
package io.synolio.client.ui.compose.home

import androidx.navigation3.runtime.defaultContentKey

internal object HomeContentEntryKey3 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}

/*
 * Stateless singleton whose every call returns defaultContentKey for the given key.
 */
package io.synolio.client.ui.compose.home

import androidx.navigation3.runtime.defaultContentKey

internal object HomeContentEntryKey4 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}

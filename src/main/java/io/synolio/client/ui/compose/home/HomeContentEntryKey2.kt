/*
 * Stateless singleton that maps each navigation key through defaultContentKey unchanged.
 */
package io.synolio.client.ui.compose.home

import androidx.navigation3.runtime.defaultContentKey

internal object HomeContentEntryKey2 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}

/*
 * Stateless singleton returning defaultContentKey's result for whatever navigation key it
 * receives.
 */
package io.synolio.client.ui.compose.home

import androidx.navigation3.runtime.defaultContentKey

internal object HomeContentEntryKey1 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}

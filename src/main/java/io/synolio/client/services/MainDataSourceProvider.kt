/*
 * Supplies a MainDataSource on demand from the Koin scope of the given component, passing
 * qualifier and parameters through unchanged.
 */
package io.synolio.client.services

import android.content.ComponentCallbacks
import io.synolio.client.data.MainDataSource
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class MainDataSourceProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MainDataSource {
    override fun invoke(): MainDataSource {
        // The scope is fetched on each call, not at construction.
        val scope = componentCallbacks.getKoinScope()
        return scope.get(MainDataSource::class, qualifier, parameters)
    }
}

/*
 * Resolves an HttpClient from Koin each time it is invoked, using the component's own scope if it
 * is a KoinScopeComponent and the root scope otherwise, with the qualifier and parameters passed
 * through unchanged.
 */
package io.synolio.client.api

import io.ktor.client.HttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class HttpClientInjection(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) :
    () -> HttpClient {
    /**
     * Whether repeated calls share one client depends on how the Koin definition is declared, not
     * on this code.
     */
    override fun invoke(): HttpClient {
        return if (component is KoinScopeComponent) {
            component.scope.get(
                clazz = HttpClient::class,
                qualifier = qualifier,
                parameters = parameters
            )
        } else {
            component.getKoin().scopeRegistry.rootScope.get(
                clazz = HttpClient::class,
                qualifier = qualifier,
                parameters = parameters
            )
        }
    }
}

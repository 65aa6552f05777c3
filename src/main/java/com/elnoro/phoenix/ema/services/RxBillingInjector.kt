package com.elnoro.phoenix.ema.services

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves g.b.a.a.b from the scope anew on every invoke call.
 */
class RxBillingInjector(private val scope: Scope,
                        private val qualifier: Qualifier?,
                        private val parameters: ParametersDefinition?) : () -> g.b.a.a.b? {
    override fun invoke(): g.b.a.a.b? {
        return scope.get(g.b.a.a.b::class, qualifier, parameters)
    }
}

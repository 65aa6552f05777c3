/*
 * Wraps a Koin scope lookup in a no-argument function, so AuthService is resolved only when
 * invoked, with the qualifier and parameters captured at construction.
 */
package com.elnoro.phoenix.ema.services

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AuthServiceInjector(private val scope: Scope,
                          private val qualifier: Qualifier?,
                          private val parameters: ParametersDefinition?) : () -> AuthService? {
    override fun invoke(): AuthService? {
        return scope.get(AuthService::class, qualifier, parameters)
    }
}

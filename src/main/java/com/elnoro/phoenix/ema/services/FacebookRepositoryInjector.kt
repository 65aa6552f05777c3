/*
 * Resolves FacebookRepository from the held Koin scope each time it is invoked, so the lookup
 * waits until first use and is repeated on every later call.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.repository.facebook.FacebookRepository
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FacebookRepositoryInjector(private val scope: Scope,
                                 private val qualifier: Qualifier?,
                                 private val parameters: ParametersDefinition?
) : () -> FacebookRepository? {
    override fun invoke(): FacebookRepository? {
        return scope.get(FacebookRepository::class, qualifier, parameters)
    }
}

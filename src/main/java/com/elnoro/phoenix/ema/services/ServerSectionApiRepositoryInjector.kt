/*
 * Lazily resolves IServerSectionApiRepository from a Koin scope: construction only stores the
 * scope, qualifier and parameters, and each invoke performs a fresh lookup with them, so a caller
 * can hold this function before the dependency is needed.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.repository.info.IServerSectionApiRepository
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ServerSectionApiRepositoryInjector(private val scope: Scope,
                                         private val qualifier: Qualifier?,
                                         private val parameters: ParametersDefinition?) : () -> IServerSectionApiRepository? {
    override fun invoke(): IServerSectionApiRepository? {
        return scope.get(IServerSectionApiRepository::class, qualifier, parameters)
    }
}

/*
 * Supplies ServerSectionDatabaseRepository on demand by calling Koin's Scope.get with the captured
 * qualifier and parameters each time it is invoked; creating the injector resolves nothing.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ServerSectionDatabaseRepositoryInjector(private val scope: Scope,
                                              private val qualifier: Qualifier?,
                                              private val parameters: ParametersDefinition?) : () -> ServerSectionDatabaseRepository? {
    override fun invoke(): ServerSectionDatabaseRepository? {
        return scope.get(ServerSectionDatabaseRepository::class, qualifier, parameters)
    }
}

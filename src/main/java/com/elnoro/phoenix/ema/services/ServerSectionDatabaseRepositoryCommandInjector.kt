/*
 * Defers the lookup of ServerSectionDatabaseRepositoryCommand to invoke time: every call asks the
 * stored Koin scope again, passing the stored qualifier and parameters definition, so nothing is
 * resolved when the injector is created.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ServerSectionDatabaseRepositoryCommandInjector(private val scope: Scope,
                                                     private val qualifier: Qualifier?,
                                                     private val parameters: ParametersDefinition?) : () -> ServerSectionDatabaseRepositoryCommand? {
    override fun invoke(): ServerSectionDatabaseRepositoryCommand? {
        return scope.get(ServerSectionDatabaseRepositoryCommand::class, qualifier, parameters)
    }
}

/*
 * Resolves IStoryRepository from the captured Koin scope on each invoke, using the qualifier and
 * parameters given at construction, so the lookup waits until the first call.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.repository.story.IStoryRepository
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class StoryRepositoryInjector(private val scope: Scope,
                              private val qualifier: Qualifier?,
                              private val parameters: ParametersDefinition?) : () -> IStoryRepository? {
    override fun invoke(): IStoryRepository? {
        return scope.get(IStoryRepository::class, qualifier, parameters)
    }
}

/*
 * Each call goes to Koin's Scope.get with the RxBilling class and the qualifier and parameters
 * fixed at construction; nothing is cached between calls.
 */
package com.elnoro.phoenix.ema.services

import com.gen.rxbilling.client.RxBilling
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Resolves RxBilling from the scope anew on every invoke call.
 */
class RxBillingInjector(private val scope: Scope,
                        private val qualifier: Qualifier?,
                        private val parameters: ParametersDefinition?) : () -> RxBilling? {
    override fun invoke(): RxBilling? {
        return scope.get(RxBilling::class, qualifier, parameters)
    }
}

/*
 * Starts sign-in for one config: it calls MppService.authenticateFlowable with the captured email
 * and password. It then chains AuthenticateResponseMapper, so each authenticate response leads to
 * an account lookup with that same config.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.Flowable

internal class AuthenticateWithConfigFunction(
  private val service: MppService,
  private val email: String,
  private val password: String
) : (MppApiConfig) -> Flowable<User> {
  override fun invoke(config: MppApiConfig): Flowable<User> =
    service.authenticateFlowable(config, email, password)
      .flatMap(AuthenticateResponseMapper(service, config))
}

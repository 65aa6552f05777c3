/*
 * Runs the full email sign-in pipeline for an optional config. With a config, it authenticates
 * through AuthenticateWithConfigFunction; with None, NoConfigFallback fails with
 * NoConfigException. Failures then pass through ERROR_MAPPER, so a 400 becomes the credentials
 * exception. Each signed-in User is completed by AuthenticatedUserMapper.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class AuthenticateWithEmailFlow(
  private val service: MppService,
  private val email: String,
  private val password: String
) : Function<Option<MppApiConfig>, Flowable<User>> {
  /**
   * onErrorResumeNext sits before the last flatMap, so only authentication and no-config failures
   * are remapped; errors from the subscription step reach subscribers as they are.
   */
  override fun apply(option: Option<MppApiConfig>): Flowable<User> =
    option.map(
      AuthenticateWithConfigFunction(service, email, password)
    ).getOrElse(
      NoConfigFallback
    ).onErrorResumeNext(
      AuthenticateErrorMapper.ERROR_MAPPER
    ).flatMap(
      AuthenticatedUserMapper(service, email, password)
    )
}

package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import arrow.core.b
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

internal class DigitalAccessUserMapper(
  private val user: User
) : Function<Either<List<Subscription>, List<Entitlement>>, Option<User>> {

  /**
   * copy leaves the captured user untouched and changes only digitalAccess, so one mapper can
   * serve many emissions.
   */
  override fun apply(digitalAccess: Either<List<Subscription>, List<Entitlement>>): Option<User> =
    user.copy(digitalAccess = digitalAccess)
      .b()
}

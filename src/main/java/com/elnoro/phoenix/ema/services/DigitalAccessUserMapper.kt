/*
 * Attaches a digital-access result to a user. It returns a copy of the captured user whose
 * digitalAccess is replaced by the given Either, with user details on the left and entitlements on
 * the right, always wrapped in Some.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import arrow.core.some
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

internal class DigitalAccessUserMapper(
  private val user: User
) : Function<Either<List<MppUserDetails>, List<EntitlementInfo>>, Option<User>> {

  override fun apply(digitalAccess: Either<List<MppUserDetails>, List<EntitlementInfo>>): Option<User> =
    user.copy(digitalAccess = digitalAccess)
      .some()
}

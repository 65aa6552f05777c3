/*
 * Last sign-in step: it fetches the subscription for the signed-in user and maps each resulting
 * Option<User> through UserOptionHandler, which stores credentials and session state and unwraps
 * the user.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class AuthenticatedUserMapper(
  private val service: MppService,
  private val email: String,
  private val password: String
) : Function<User, Flowable<User>> {
  override fun apply(authenticatedUser: User): Flowable<User> =
    service.getSubscriptionForUser(authenticatedUser)
      .map(UserOptionHandler(service, email, password))
}

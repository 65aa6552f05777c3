package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

internal class UserOptionHandler(
  private val service: MppService,
  private val email: String,
  private val password: String
) : Function<Option<User>, User> {

  /**
   * None breaks the contract: error() throws IllegalStateException, which fails the enclosing map.
   */
  override fun apply(option: Option<User>): User = when (option) {
    is Some<User> -> {
      val credentials = EmailCredentials(option.t, email, password)
      // Saving is a side effect of mapping, in this order: credentials, then the logged-in flag, then user.
      service.userService.logIn(credentials)
      service.userService.markLoggedIn()
      service.userService.setCurrentUser(option.t)
      option.t
    }

    is None ->
      error("user must not be empty")
  }
}

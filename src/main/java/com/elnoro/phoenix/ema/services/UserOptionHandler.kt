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
      val credentials = UserCredentials(option.g(), email, password)
      // Saving is a side effect of mapping, in this order: credentials, then reset, then user.
      service.userService.saveCredentials(credentials)
      service.userService.reset()
      service.userService.saveUser(option.g())
      option.g()
    }

    is None ->
      error("user must not be empty")
  }
}

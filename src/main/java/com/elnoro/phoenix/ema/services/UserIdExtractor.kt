/*
 * Returns the user's accountReference as its id string.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

internal object UserIdExtractor : (User) -> String {
  override fun invoke(user: User): String =
    user.accountReference
}

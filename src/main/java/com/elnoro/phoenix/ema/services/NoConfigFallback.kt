/*
 * Sign-in fallback for when no config is present: it returns a stream that fails at once with
 * MppException.NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

internal object NoConfigFallback : () -> Flowable<User> {
  override fun invoke(): Flowable<User> =
    Flowable.error(MppException.NoConfigException())
}

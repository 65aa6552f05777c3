/*
 * Pairs each optional user with one fixed optional config, producing the Pair that
 * MeteringPairMapper consumes. Neither side is checked, so None passes through on both sides.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

internal class UserConfigPairMapper(
  private val config: Option<MppApiConfig>
) : Function<Option<User>, Pair<Option<User>, Option<MppApiConfig>>> {
  override fun apply(t: Option<User>): Pair<Option<User>, Option<MppApiConfig>> = t to config
}

/*
 * Runs metering for a pair of optional user and optional config, the shape built by
 * UserConfigPairMapper. When the config is present, MeteringRequestFunction builds and sends the
 * request. When it is None, MeteringNoConfigFallback fails with NoConfigException. The user Option
 * is not checked here.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class MeteringPairMapper(
  private val service: MppService,
  private val publicationId: String,
  private val pageId: String,
  private val articleId: String,
  private val accessionAtoms: List<String>
) : Function<Pair<Option<User>, Option<MppApiConfig>>, Flowable<MeteringResult>> {
  override fun apply(tuple: Pair<Option<User>, Option<MppApiConfig>>): Flowable<MeteringResult> =
    tuple
      .second
      .map(
        MeteringRequestFunction(
          service,
          tuple,
          publicationId,
          pageId,
          articleId,
          accessionAtoms
        )
      ).getOrElse(
        MeteringNoConfigFallback
      )
}

/*
 * The metering counterpart of NoConfigFallback: it returns a stream that fails at once with
 * MppException.NoConfigException, used when no config is present.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

internal object MeteringNoConfigFallback : () -> Flowable<MeteringResult> {
  override fun invoke(): Flowable<MeteringResult> = Flowable.error(MppException.NoConfigException())
}

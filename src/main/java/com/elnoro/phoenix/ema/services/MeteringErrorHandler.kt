/*
 * Error handler for the metering request, used with onErrorResumeNext. An HTTP error with code
 * "302" is treated as a result rather than a failure: it emits one MeteringResult built from false
 * and the value that MppService.mapHttpException derives from the error. Other HTTP codes and all
 * other throwables are re-emitted unchanged.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.exception.api.ApiException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class MeteringErrorHandler(
  private val service: MppService
) : Function<Throwable, Publisher<out MeteringResult>> {
  override fun apply(throwable: Throwable): Publisher<out MeteringResult> =
    when (throwable) {
      is ApiException.HttpException ->
        when (throwable.code) {
          "302" ->
            Flowable
              .just(
                MeteringResult(
                  false,
                  service
                    .mapHttpException(throwable)
                )
              )

          else ->
            Flowable
              .error(throwable)
        }

      else ->
        Flowable.error(throwable)
    }
}

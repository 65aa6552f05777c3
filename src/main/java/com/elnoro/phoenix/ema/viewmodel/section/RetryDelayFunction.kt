/*
 * Ignores the error and returns a timer that emits once after ten seconds, which sets the delay
 * before each retry.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

object RetryDelayFunction : Function<Throwable, Flowable<Long>> {
    override fun apply(error: Throwable): Flowable<Long> {
        return Flowable.timer(10, TimeUnit.SECONDS)
    }
}

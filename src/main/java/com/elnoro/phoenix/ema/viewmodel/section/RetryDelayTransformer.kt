package com.elnoro.phoenix.ema.viewmodel.section

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

// Resubscribes after every error, waiting ten seconds before each retry.
object RetryDelayTransformer : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(errors: Flowable<Throwable>): Flowable<Long> {
        // There is no retry limit. Every error maps to a timer, so retries stop only on disposal.
        return errors.flatMap(RetryDelayFunction)
    }
}

package com.elnoro.phoenix.ema.util.rx

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

object FlowableTimeout {

    /**
     * Fails the stream with a TimeoutException when no item arrives within the timeout.
     */
    fun <T> withTimeout(flowable: Flowable<T>, timeout: Long, unit: TimeUnit): Flowable<T> =
            flowable.timeout(timeout, unit)
}

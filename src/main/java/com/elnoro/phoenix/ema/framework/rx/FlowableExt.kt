/*
 * Lets any Flowable call FlowableTimeout.withTimeout as a chained extension, passing itself as
 * source.
 */
package com.elnoro.phoenix.ema.framework.rx

import com.elnoro.phoenix.ema.util.rx.FlowableTimeout
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

fun <T> Flowable<T>.withTimeout(timeout: Long, unit: TimeUnit): Flowable<T> =
        FlowableTimeout.withTimeout(this, timeout, unit)

package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import io.reactivex.Flowable

/**
 * The subscription settings of the server config; [SubscriptionService] is its implementation.
 */
interface SubscriptionService2 {
    val subscriptionConfig: Flowable<Option<SubscriptionConfig>>
    val socialSignInApiBaseUrl: Flowable<Option<String>>
}

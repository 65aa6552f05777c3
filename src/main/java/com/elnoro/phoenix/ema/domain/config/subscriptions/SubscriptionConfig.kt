package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.Option

/**
 * The subscriptions block of the server config.
 */
data class SubscriptionConfig(
    val enabled: Option<Boolean>,
    val melvilleEndpoint: Option<String>,
    val melvilleGoogleClientId: Option<String>,
    val enabledComboPrintSubscriber: Option<Boolean>,
    val customerServiceEmail: Option<String>,
    val sessionIdRefreshIntervalMinutes: Int,
    val marketName: Option<String>,
    val marketUrl: Option<String>,
    val products: Option<List<SubscriptionProduct>>
)

package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

/**
 * A product offered for purchase; price is shown on the product row when known.
 */
data class SubscriptionProduct(
    val introductoryDescription: Option<String>,
    val description: Option<String>,
    val title: Option<String>,
    val skuId: Option<String>,
    val price: Option<String> = None
)

package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * A Google Play purchase as sent to the subscription platform for validation.
 */
data class GooglePurchase(
    val orderId: Option<String>,
    val packageName: Option<String>,
    val sku: Option<String>,
    val purchaseTime: Option<Long>,
    val purchaseToken: Option<String>,
    val autoRenewing: Option<Boolean>
)

/**
 * The session the platform answers after validating a purchase.
 */
data class BillingSession(val sessionToken: Option<String>)

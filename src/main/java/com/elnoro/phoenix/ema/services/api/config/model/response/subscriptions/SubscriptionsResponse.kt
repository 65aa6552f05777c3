package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

/**
 * The subscriptions block of the server config.
 */
data class SubscriptionsResponse(
    val enabled: Boolean? = null,
    val mppApiConfig: MppApiConfig? = null,
    val melvilleApiBaseUrl: String? = null,
    val melvilleGoogleClientId: String? = null,
    val enabledComboPrintSubscriber: Boolean? = null,
    val customerServiceEmail: String? = null,
    val sessionIdRefreshIntervalMinutes: Int? = null,
    val marketName: String? = null,
    val marketUrl: String? = null,
    val products: List<ProductResponse>? = null
)

/*
 * Holds two nullable URL strings, account and metering, read from mpp_endpoint_urls inside
 * MppApiConfig.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep

@Keep
data class MppEndpointUrls(val account: String? = null,
                           val metering: String? = null)

/*
 * Models a config block read from JSON, including a nested MppEndpointUrls that holds the account
 * and metering URLs.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * All properties default to null, so any key missing from the JSON leaves its property null.
 */
@Keep
data class MppApiConfig(val origin: String? = null,
                        @Json(name = "token_id") val tokenId: String? = null,
                        val version: String? = null,
                        @Json(name = "mpp_endpoint_urls") val mppEndpointUrls: MppEndpointUrls? = null,
                        @Json(name = "mpp_app_id") val mppAppId: String? = null,
                        @Json(name = "legacy_version") val legacyVersion: String? = null,
                        @Json(name = "redirect_url") val redirectUrl: String? = null)

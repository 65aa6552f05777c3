/*
 * Holds a callback and a consumer key and secret read from JSON, mapping snake_case keys to
 * camelCase properties.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class MelvilleTwitterConfig(
    val callback: String? = null,
    @Json(name = "consumer_key") val consumerKey: String? = null,
    @Json(name = "consumer_secret") val consumerSecret: String? = null
)

/*
 * Holds the ads and analytics blocks of the server config; every field defaults to null, so
 * callers must handle absent values.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

data class Ads(val enabled: Boolean? = null, val admob: Admob? = null)

/**
 * Separate ad units for tablet and phone layouts.
 */
data class Admob(val tablet: AdUnit? = null, val phone: AdUnit? = null)

data class AdUnit(val adUnitId: String? = null)

/**
 * The Adobe analytics settings written to the analytics library's config file.
 */
data class Omniture(
    val cloudOrgId: String? = null,
    val audienceManagerServer: String? = null,
    val appid: String? = null,
    val rsids: String? = null,
    val server: String? = null,
    val debugLogging: Boolean? = null,
    val sslEnabled: Boolean? = null
)

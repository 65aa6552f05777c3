package com.elnoro.phoenix.ema.services.api.mpp.model.request

/**
 * What the metering service is asked for one story: who reads (account reference or device id) which page.
 */
data class MeteringRequest(
    val channel: String,
    val clientVersion: String?,
    val xForwardedHost: String?,
    val siteCode: String,
    val urlPath: String,
    val accountRefOrDeviceId: String,
    val localDateTimes: List<String>?
)

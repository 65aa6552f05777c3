package com.elnoro.phoenix.ema.services.api.mpp.model.response

/**
 * The metering answer; also the body of a rejected metering call, which may still carry the location.
 */
data class MeteringResponse(
    val allowAccess: Boolean = false,
    val location: LocationResponse? = null,
    val meterCounts: MeterCountsResponse? = null,
    val statusCode: Int? = null
)

enum class LocationResponse {
    LocationAllowed,
    LocationBlocked
}

data class MeterCountsResponse(val accessMeter: Int? = null)

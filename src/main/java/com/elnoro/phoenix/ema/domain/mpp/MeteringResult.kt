/*
 * Models the metering answer for one story: whether access is allowed, a location verdict, and
 * optional meter counts and status code.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

/**
 * The metering service's answer for one story.
 */
data class MeteringResult(
    val allowAccess: Boolean,
    val location: Option<LocationResult>,
    val meterCounts: Option<MeterCounts> = None,
    val statusCode: Option<Int> = None
)

data class MeterCounts(val accessMeter: Option<Int>)

sealed class LocationResult {
    object LocationAllowed : LocationResult()
    object LocationBlocked : LocationResult()
}

package com.elnoro.phoenix.ema.domain.analytics

import java.io.Serializable

/**
 * The story a paywall was shown on, for the purchase analytics.
 */
data class NewsAnalyticsPayload(val id: String, val title: String, val sectionName: String, val url: String) : Serializable

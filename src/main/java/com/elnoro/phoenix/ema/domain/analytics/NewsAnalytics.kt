/*
 * Builds a story's analytics payload, and a null id or title becomes an empty string.
 */
package com.elnoro.phoenix.ema.domain.analytics

import com.elnoro.phoenix.ema.domain.News

fun News.toAnalyticsPayload(): NewsAnalyticsPayload =
        NewsAnalyticsPayload(id.orEmpty(), title.orEmpty(), sectionName, url)

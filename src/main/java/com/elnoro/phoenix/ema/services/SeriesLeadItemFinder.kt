/*
 * Returns the first related asset whose assetType is exactly "series", or null when assets or
 * related is null or none match.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

internal object SeriesLeadItemFinder : (NewsAPI) -> LeadItem? by {
           it.assets?.related?.find { leadItem -> leadItem.assetType == "series" }
}

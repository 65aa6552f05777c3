package com.elnoro.phoenix.ema.services.api.config.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.SubscriptionsResponse

/**
 * The app configuration the config server sends. dataSource is not sent: it tells whether the
 * config was read from the server or from the local store.
 */
data class ServerConfigResponse(
    val subscriptions: SubscriptionsResponse? = null,
    val sectionsInfo: SectionsInfo? = null,
    val moreOptions: List<MoreOptionsItem>? = null,
    val printEdition: PrintEdition? = null,
    val about: About? = null,
    val marketTimeZone: MarketTimezone? = null,
    val ads: Ads = Ads(),
    val analytics: Analytics? = null,
    val dataSource: DataSource = DataSource.NETWORK
)

data class PrintEdition(val enabled: Boolean? = null, val url: String = "", val legacyFallback: Boolean? = null)

data class About(val links: Links? = null)

data class Analytics(val omniture: Omniture? = null)

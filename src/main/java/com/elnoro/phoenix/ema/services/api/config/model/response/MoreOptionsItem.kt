package com.elnoro.phoenix.ema.services.api.config.model.response

/**
 * A link of the More Options tab, or a header over the links in moreOptionsSubItem.
 */
data class MoreOptionsItem(
    val name: String? = null,
    val url: String? = null,
    val type: String? = null,
    val moreOptionsSubItem: List<MoreOptionsItem?>? = null
)

data class Links(val privacyPolicy: String = "", val termsOfService: String = "")

data class MarketTimezone(val abbreviation: String? = null, val offset: Int? = null)

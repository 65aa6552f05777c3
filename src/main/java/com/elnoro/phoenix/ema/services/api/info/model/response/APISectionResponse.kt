package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

/**
 * A section's stories. dataSource is not sent: it tells whether they came from the server or the
 * local store.
 */
data class APISectionResponse(
    val sections: List<NewsAPI?>? = null,
    val dataSource: DataSource = DataSource.NETWORK
)

data class SectionsItem(val items: List<NewsAPI>? = null)

data class APIPhotoGalleryResponse(val leadItems: List<LeadItem>? = null)

data class APISourcesResponse(val content: List<NewsAPI> = emptyList())

data class FacebookGraphResponse(val share: FacebookGraphShare = FacebookGraphShare())

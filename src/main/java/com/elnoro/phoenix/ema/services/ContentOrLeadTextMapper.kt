package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

/**
 * Null or blank content falls back to the first lead text entry, if there is one.
 */
internal object ContentOrLeadTextMapper : (NewsAPI) -> String? by {
    (it.content.takeIf { content -> !content.isNullOrBlank() } ?: it.leadtext?.firstOrNull()?.text)
}

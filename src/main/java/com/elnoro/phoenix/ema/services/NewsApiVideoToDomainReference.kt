/*
 * Forwards each call to the wrapped NewsApiVideoToDomain, which keeps its section and subscription
 * settings.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

private class NewsApiVideoToDomainReference(private val newsApiVideoToDomain: NewsApiVideoToDomain)
  : (NewsAPI) -> News by newsApiVideoToDomain

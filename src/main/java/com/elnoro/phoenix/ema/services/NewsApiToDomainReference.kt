/*
 * Exposes a NewsApiToDomain as a plain function type by delegating each call to it.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

private class NewsApiToDomainReference(private val newsApiToDomain: NewsApiToDomain)
  : (NewsAPI) -> News by newsApiToDomain

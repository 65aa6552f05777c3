/*
 * Wraps a NewsApiPhotosToDomain and forwards each invoke call to it through Kotlin interface
 * delegation.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

private class NewsApiPhotosToDomainReference(private val newsApiPhotosToDomain: NewsApiPhotosToDomain)
  : (NewsAPI) -> News by newsApiPhotosToDomain

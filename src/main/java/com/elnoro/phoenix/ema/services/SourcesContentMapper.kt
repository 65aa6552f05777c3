/*
 * Takes the news item list out of a sources response and returns that same list instance without
 * copying.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import io.reactivex.functions.Function

private object SourcesContentMapper : Function<APISourcesResponse, List<NewsAPI>> {

  override fun apply(it: APISourcesResponse): List<NewsAPI> {
    return it.content
  }
}

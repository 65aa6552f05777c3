/*
 * Maps a sources response to the first entry of its content; an empty content list makes first()
 * throw NoSuchElementException.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import io.reactivex.functions.Function

internal object SourcesResponseMapper : Function<APISourcesResponse, NewsAPI> by Function<APISourcesResponse, NewsAPI>({ it.content.first() })

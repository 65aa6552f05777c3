/*
 * Binds one NewsService's findNewsBySectionIdFromLocal as a three-argument function value; the
 * third argument may be null.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.Flowable

internal class FindNewsBySectionIdFromLocal(private val service: NewsService) :
    (String, String, String?) -> Flowable<APISectionResponse> by service::findNewsBySectionIdFromLocal

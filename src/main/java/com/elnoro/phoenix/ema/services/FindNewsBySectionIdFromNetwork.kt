/*
 * Binds findNewsBySectionIdFromNetwork of the given service as a function value; calls go straight
 * through, and the third argument accepts null.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.Flowable

internal class FindNewsBySectionIdFromNetwork(private val service: NewsService) :
    (String, String, String?) -> Flowable<APISectionResponse> by service::findNewsBySectionIdFromNetwork

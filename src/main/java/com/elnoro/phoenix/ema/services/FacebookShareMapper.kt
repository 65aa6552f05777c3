/*
 * Extracts the share field from a Facebook Graph response as an RxJava Function, for use in map
 * steps.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse
import io.reactivex.functions.Function

internal object FacebookShareMapper : Function<FacebookGraphResponse, FacebookGraphShare> by Function<FacebookGraphResponse, FacebookGraphShare>({ it.share })

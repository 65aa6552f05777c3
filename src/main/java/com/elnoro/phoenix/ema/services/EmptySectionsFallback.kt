/*
 * Maps any error to an empty APISectionResponse tagged DataSource.LOCAL; the throwable's type and
 * message are ignored.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import io.reactivex.functions.Function

internal object EmptySectionsFallback : Function<Throwable, APISectionResponse> by Function<Throwable, APISectionResponse>({ APISectionResponse(emptyList(), DataSource.LOCAL) })

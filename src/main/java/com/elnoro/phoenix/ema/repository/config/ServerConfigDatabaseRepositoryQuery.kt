package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable

/**
 * Reads the stored server config: emits it, or completes empty when none was stored.
 */
interface ServerConfigDatabaseRepositoryQuery {
    fun load(): Flowable<ServerConfigResponse>
}

package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable

/**
 * Fetches the app's configuration from the config server.
 */
interface IServerConfigApiRepository {
    fun fetch(): Flowable<ServerConfigResponse>
}

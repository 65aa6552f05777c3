package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

/**
 * Stores the server config, replacing the one stored before.
 */
interface ServerConfigDatabaseRepositoryCommand {
    fun save(serverConfigResponse: ServerConfigResponse)
}

/*
 * Keeps the server config as a single JSON row with id 1 in the server_config table; save writes
 * that row and load reads it back.
 */
package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.data.db.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * The server config as one JSON row; what is read back is marked as coming from the local store.
 */
class ServerConfigDatabaseRepository(private val database: PhoenixDatabase) :
    ServerConfigDatabaseRepositoryQuery, ServerConfigDatabaseRepositoryCommand {

    /**
     * Built once and shared by load and save, so both use one JSON form.
     */
    private val adapter = JsonUtil.moshi().adapter(ServerConfigResponse::class.java)

    /**
     * Maybe.fromCallable completes empty when the callable returns null, so a missing row, or JSON
     * that parses to null, yields an empty Flowable, not an error.
     */
    override fun load(): Flowable<ServerConfigResponse> = Maybe.fromCallable<ServerConfigResponse> {
        database.get("server_config", "json", mapOf("id" to "1"))
            ?.let { adapter.fromJson(it) }
            ?.copy(dataSource = DataSource.LOCAL)
    }.toFlowable()

    override fun save(serverConfigResponse: ServerConfigResponse) {
        database.put("server_config", mapOf("id" to "1", "json" to adapter.toJson(serverConfigResponse)))
    }
}

package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable
import retrofit2.http.GET

/**
 * The config server at the base URL of the settings; a fetched config is marked as coming from the network.
 */
class ServerConfigApiRepository(
    private val settingsStore: SettingsStore,
    private val apiFactory: ApiFactory
) : IServerConfigApiRepository {

    interface ConfigApi {
        @GET("config")
        fun config(): Flowable<ServerConfigResponse>
    }

    override fun fetch(): Flowable<ServerConfigResponse> = Flowable.defer {
        val baseUrl = settingsStore.serverBaseUrl
            ?: return@defer Flowable.error<ServerConfigResponse>(IllegalStateException("No server base URL is set"))
        apiFactory.create(baseUrl, ConfigApi::class.java).config().map { it.copy(dataSource = DataSource.NETWORK) }
    }
}

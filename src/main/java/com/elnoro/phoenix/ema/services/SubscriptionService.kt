/*
 * Turns the server configuration into subscription settings, reading the configuration from the
 * local database and only going to the API when that read fails. Both public properties run the
 * same fetch and map the response through toSubscriptionConfig, so the social sign-in base URL is
 * just the endpoint field of the resulting config. Missing fields become None rather than nulls,
 * and a response without a subscriptions block yields None for the whole config.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption

import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.ProductResponse

import io.reactivex.Flowable
import org.koin.core.KoinComponent

internal class SubscriptionService(
        private val serverConfigApiRepository: ServerConfigApiRepository,
        private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
        private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand
) : SubscriptionService2, KoinComponent {

    // Falls back to the API when reading from the database fails and stores what the API returns
    private fun fetchServerConfig(): Flowable<ServerConfigResponse> =
            serverConfigDatabaseRepositoryQuery.load().onErrorResumeNext(
                    serverConfigApiRepository
                            .fetch()
                            .doOnNext { serverConfigDatabaseRepositoryCommand.save(it) })

    /**
     * Each read of this getter builds a new chain, so cache() only shares the fetched result among
     * subscribers of the same returned Flowable.
     */
    override val subscriptionConfig: Flowable<Option<SubscriptionConfig>>
        get() = fetchServerConfig().map { toSubscriptionConfig(it) }.cache()

    /**
     * None when either the subscriptions block or its endpoint is absent, because flatMap
     * collapses both cases.
     */
    override val socialSignInApiBaseUrl: Flowable<Option<String>>
        get() = fetchServerConfig().map { toSubscriptionConfig(it).flatMap { c -> c.melvilleEndpoint } }.cache()

    private fun toSubscriptionConfig(serverConfigResponse: ServerConfigResponse): Option<SubscriptionConfig> {
        return serverConfigResponse.subscriptions.toOption().map {
            // Every nullable response field is wrapped as an Option, except the session refresh
            // interval, which falls back to 30 minutes when absent.
            SubscriptionConfig(
                enabled = it.enabled.toOption(),
                melvilleEndpoint = it.melvilleApiBaseUrl.toOption(),
                melvilleGoogleClientId = it.melvilleGoogleClientId.toOption(),
                enabledComboPrintSubscriber = it.enabledComboPrintSubscriber.toOption(),
                customerServiceEmail = it.customerServiceEmail.toOption(),
                sessionIdRefreshIntervalMinutes = it.sessionIdRefreshIntervalMinutes ?: 30,
                marketName = it.marketName.toOption(),
                marketUrl = it.marketUrl.toOption(),
                products = toProductConfigs(it.products)
            )
        }
    }

    private fun toProductConfig(productResponse: ProductResponse): SubscriptionProduct {
        return SubscriptionProduct(
            introductoryDescription = productResponse.introductoryDescription.toOption(),
            description = productResponse.description.toOption(),
                title = productResponse.title.toOption(),
                skuId = productResponse.skuId.toOption()
        )
    }

    /**
     * A null product list gives None, while an empty list gives Some of an empty list.
     */
    private fun toProductConfigs(productResponses: List<ProductResponse>?): Option<List<SubscriptionProduct>> {
        return productResponses?.map { toProductConfig(it) }.toOption()
    }

}

/*
 * Holds the MPP settings of the server config as Options. fromResponse copies each response field
 * into its slot, and a null field becomes None. The field names differ, so baseUrl comes from
 * origin, siteCode from mppAppId, apiKey from version, legacyApiKey from legacyVersion and the
 * secret from tokenId.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.MppApiConfig as MppApiConfigResponse

/**
 * The subscription platform (MPP) connection settings of the server config.
 */
data class MppApiConfig(
    val baseUrl: Option<String>,
    val siteCode: Option<String>,
    val apiKey: Option<String>,
    val legacyApiKey: Option<String>,
    val credentials: Credentials,
    val endpoints: Endpoints
) {
    data class Credentials(val secret: Option<String>)

    data class Endpoints(val metering: Option<String>)

    companion object {
        /**
         * metering is None when mppEndpointUrls is null and also when its metering is null.
         */
        fun fromResponse(response: MppApiConfigResponse): MppApiConfig = MppApiConfig(
            baseUrl = response.origin.toOption(),
            siteCode = response.mppAppId.toOption(),
            apiKey = response.version.toOption(),
            legacyApiKey = response.legacyVersion.toOption(),
            credentials = Credentials(response.tokenId.toOption()),
            endpoints = Endpoints(response.mppEndpointUrls?.metering.toOption())
        )
    }
}

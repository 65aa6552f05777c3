/*
 * Returns the config's metering endpoint as an Option, so a missing endpoint stays None.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig

internal object ConfigMeteringIdExtractor : (MppApiConfig) -> Option<String> {
  override fun invoke(config: MppApiConfig): Option<String> =
    config.endpoints.metering
}

/*
 * Sends one metering request for a known config. MppService builds the request from the
 * user/config pair and the article identifiers, and the request is logged. It is then sent through
 * mppApiRepository.metering under the config's metering id. Responses go through
 * MeteringResponseMapper and errors through MeteringErrorHandler, so a 302 comes out as a result
 * instead of an error.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.emptyString
import io.reactivex.Flowable

internal class MeteringRequestFunction(
  private val service: MppService,
  private val pair: Pair<Option<User>, Option<MppApiConfig>>,
  private val publicationId: String,
  private val pageId: String,
  private val articleId: String,
  private val accessionAtoms: List<String>
) : (MppApiConfig) -> Flowable<MeteringResult> {
  override fun invoke(config: MppApiConfig): Flowable<MeteringResult> =
    service.buildMeteringRequest(
      pair,
      publicationId,
      pageId,
      articleId,
      accessionAtoms
    ).also {
      // Logging happens inside also, so the built request passes on unchanged; it is logged once
      // per invoke, before the repository is asked for the metering stream.
      LogEntriesService.log("Metering", "Request $it")
    }.let { request ->
      service.mppApiRepository.metering(
        meteringId(config),
        request
      )
    }.map(
      MeteringResponseMapper(service)
    ).onErrorResumeNext(
      MeteringErrorHandler(service)
    )

  /**
   * Does the same lookup as ConfigMeteringIdExtractor, but a missing metering endpoint yields
   * String.emptyString() instead of None, so the repository is still called rather than failing
   * here.
   */
  private fun meteringId(config: MppApiConfig): String =
    config.endpoints
      .metering
      .getOrElse { String.emptyString() }
}

/*
 * Converts a retrieve-account response into a User with MppService.mapUser and emits it as a
 * one-item stream. mapUser runs when apply is called, and an exception thrown there becomes a
 * stream error through flatMap.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class RetrieveAccountMapper(
  private val service: MppService
) : Function<RetrieveAccountResponse, Flowable<User>> {
  override fun apply(retrieveAccountResponse: RetrieveAccountResponse): Flowable<User> =
    Flowable
      .just(service.mapUser(retrieveAccountResponse))
}

/*
 * Second step of sign-in: it takes the authenticate response and fetches the account with the same
 * config through MppService.retrieveAccountFlowable. That response then goes through
 * RetrieveAccountMapper to become a User stream. Errors from either call pass downstream to the
 * caller's error handling.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class AuthenticateResponseMapper(
  private val service: MppService,
  private val config: MppApiConfig
) : Function<AuthenticateResponse, Flowable<User>> {
  override fun apply(authenticateResponse: AuthenticateResponse): Flowable<User> =
    service.retrieveAccountFlowable(config, authenticateResponse)
      .flatMap(RetrieveAccountMapper(service))
}

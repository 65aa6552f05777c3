/*
 * Translates failures of the email sign-in chain for use with onErrorResumeNext. An HTTP error
 * whose code is the string "400" becomes MppException.AuthenticateWithEmailAndPasswordException.
 * Every other throwable, including other HTTP codes, is re-emitted unchanged.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class AuthenticateErrorMapper : Function<Throwable, Publisher<out User>> {
  override fun apply(throwable: Throwable): Publisher<out User> =
    when (throwable) {
      is ApiException.HttpException ->
        when (throwable.code) {
          "400" -> Flowable.error(MppException.AuthenticateWithEmailAndPasswordException())
          else -> Flowable.error(throwable)
        }

      else -> Flowable.error(throwable)
    }

  companion object {
    /**
     * Holds no state, so this one shared instance serves every sign-in flow.
     */
    val ERROR_MAPPER = AuthenticateErrorMapper()
  }
}

package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import io.reactivex.Flowable

/**
 * Accounts of the social sign-in providers: None when the provider's account is unknown.
 */
interface AccountRepository {
    fun createAccount(provider: Provider, token: String, secret: String): Flowable<Option<User>>

    fun signIn(provider: Provider, token: String, secret: String): Flowable<Option<User>>
}

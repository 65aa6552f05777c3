package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

import io.reactivex.Flowable

/**
 * Login state is read both as a stream (getCurrentUser) and synchronously (isLoggedIn, getSavedProvider).
 * logOutUser defaults to None, which logs out of the saved provider.
 */
interface AuthService {
    /**
     * Logs out the current user; pass [arrow.core.None] to log out from the saved provider
     */
    fun logOutUser(provider: Option<Provider> = None)

    /**
     * Logs in with the given credentials
     */
    fun logIn(credentials: Credentials)

    /**
     * A Flowable that emits an [arrow.core.Option] containing [User] if one is logged in
     * Otherwise emits [arrow.core.Option] containing no value - [arrow.core.None]
     */
    val currentUser: Flowable<Option<User>>

    /**
     * Sets current user as provided user param
     */
    fun setCurrentUser(user: User)

    /**
     * Returns true if there is a current user that is logged in, else false
     */
    fun isLoggedIn(): Boolean

    /**
     * Signs out of Google and clears the stored session
     */
    fun logOutGoogle()

    /**
     * Returns the saved provider name if there is one
     */
    fun getSavedProvider(): Option<String>

    /**
     * Marks the user as logged in, the flag that isLoggedIn returns
     */
    fun markLoggedIn()
}

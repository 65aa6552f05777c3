package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

import io.reactivex.Flowable

/**
 * Login state is read both as a stream (getCurrentUser) and synchronously (isLoggedIn, getToken).
 * logOutUser defaults to None, which by its own contract logs out of every known provider.
 */
interface AuthService {
    /**
     * Logs out the current user; pass [arrow.core.None] to log out from all known providers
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
     * Refreshes the session of the current user
     */
    fun refreshSession()

    /**
     * Returns the current token if there is one
     */
    fun getToken(): Option<String>

    /**
     * Removes all references to a logged in state from the app
     */
    fun clearLoginState()
}

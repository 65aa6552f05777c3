/*
 * Sign-in credentials from Facebook: the user plus the access token that logIn encrypts and
 * stores.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class FacebookDataBundle constructor(override val user: User, val accessToken: String) : Credentials(user) {
    override fun equals(other: Any?): Boolean = this === other || other is FacebookDataBundle && user == other.user && accessToken == other.accessToken
    /**
     * The hash combines both fields, matching equals.
     */
    override fun hashCode(): Int = this.user.hashCode() * 31 + accessToken.hashCode()
}

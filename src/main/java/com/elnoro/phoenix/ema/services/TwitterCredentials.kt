/*
 * Twitter login credentials holding the user together with an access token and secret.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class TwitterCredentials(override val user: User, val accessToken: String, val secret: String) : Credentials(user) {
    override fun toString(): String = "TwitterDataBundle(user=$user, accessToken=$accessToken, secret=$secret)"
}

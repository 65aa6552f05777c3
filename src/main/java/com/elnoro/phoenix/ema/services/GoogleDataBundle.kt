/*
 * Sign-in credentials from Google, carrying only the user; equality and hashing look at the user
 * alone.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class GoogleDataBundle constructor(override val user: User) : Credentials(user) {
    override fun equals(other: Any?): Boolean = this === other || other is GoogleDataBundle && user == other.user
    override fun hashCode(): Int = this.user.hashCode()
}

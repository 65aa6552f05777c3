/*
 * Email login credentials whose string form shows the user and email but leaves out the password.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class EmailCredentials(override val user: User, val email: String, val password: String) : Credentials(user) {
    override fun toString(): String = "MPPDataBundle(user=$user, email=$email)"
}

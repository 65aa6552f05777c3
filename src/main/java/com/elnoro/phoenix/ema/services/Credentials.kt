/*
 * Common base for login credentials; each variant carries the user being signed in.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

sealed class Credentials(open val user: User)

/*
 * Holds the MPP answers for sign-in, account lookup, native billing and the forgotten-password
 * trigger. Session tokens and account references are non-null; names, email and the other fields
 * are nullable.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

data class AuthenticateResponse(val sessionToken: String, val resourceReference: String)

data class RetrieveAccountResponse(
    val sessionToken: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val accountReference: String
)

/**
 * The account answer of the older ("version nine") account call.
 */
data class RetrieveAccountResponseOld(val sessionToken: String, val account: AccountResponse)

data class AccountResponse(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val resourceReference: String
)

/**
 * sessionToken is nullable here, unlike in the sign-in answers.
 */
data class NativeBillingResponse(val sessionToken: String? = null)

data class TriggerForgottenPasswordResponse(val code: String? = null, val body: String? = null)

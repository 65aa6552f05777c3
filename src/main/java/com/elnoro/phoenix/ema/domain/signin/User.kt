package com.elnoro.phoenix.ema.domain.signin

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.mpp.ActiveStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails

/**
 * The signed-in user. digitalAccess holds the account's subscriptions (Left) or, when it has any,
 * its entitlements (Right).
 */
data class User(
    val sessionToken: String,
    val firstName: Option<String>,
    val lastName: Option<String>,
    val email: Option<String>,
    val accountReference: String,
    val digitalAccess: Either<List<MppUserDetails>, List<EntitlementInfo>> = Either.left(emptyList())
) {
    /** The session id the platform calls take; it is the session token. */
    val sessionId: String get() = sessionToken

    /** The account's id on the platform; it is the account reference. */
    val guid: String get() = accountReference

    /** The first subscription of the account, if it has subscriptions rather than entitlements. */
    val subscription: Option<MppUserDetails>
        get() = digitalAccess.fold({ it.firstOrNull().toOption() }, { None })

    val subscriptionExpiration: Option<String>
        get() = subscription.flatMap { it.accountInfo }.flatMap { it.expiryDate }

    /**
     * A subscriber has an entitlement, or a subscription whose payment is active.
     */
    val isSubscriber: Boolean
        get() = digitalAccess.fold(
            { subscriptions ->
                subscriptions.any { details ->
                    details.accountInfo.flatMap { it.accessPeriod }.exists { it.statusInfo is ActiveStatusInfo }
                }
            },
            { it.isNotEmpty() })

    val digitalAccessTitle: Option<String>
        get() = digitalAccess.fold(
            { subscription.flatMap { it.defaultSubscriptionInfo }.flatMap { it.title } },
            { it.firstOrNull()?.name.toOption() })

    val digitalAccessExpiration: Option<String>
        get() = digitalAccess.fold({ subscriptionExpiration }, { it.firstOrNull()?.endDate.toOption() })
}

/*
 * Models the account data the subscription platform returns: subscriptions that pair billing
 * details with the identity of their default subscription, a recurring payment's status, and
 * entitlements. Almost every field is an Option defaulting to None, so a partial answer still
 * builds an object.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

/**
 * One subscription of the account.
 */
data class MppUserDetails(
    val accountInfo: Option<AccountSubscriptionInfo> = None,
    val defaultSubscriptionInfo: Option<DefaultSubscriptionInfo> = None
)

data class MppSubscriptions(val userDetailsList: Option<List<MppUserDetails>>)

data class AccountSubscriptionInfo(
    val expiryDate: Option<String> = None,
    val firstNonDiscountedBillingPointUtc: Option<String> = None,
    val lastDiscountedBillingPointUtc: Option<String> = None,
    val paymentMethod: Option<String> = None,
    val accessPeriod: Option<MppAccessPeriod> = None
)

data class DefaultSubscriptionInfo(
    val subscriptionId: Option<String> = None,
    val status: Option<String> = None,
    val title: Option<String> = None,
    val group: Option<String> = None,
    val licenseLevel: Option<String> = None
)

/**
 * nextPaymentDate is a plain String defaulting to empty rather than an Option, so callers must
 * test it for blank instead of None.
 */
data class MppAccessPeriod(val statusInfo: StatusInfo, val nextPaymentDate: String = "")

/**
 * The state of a recurring payment; description is the server's text for it.
 */
sealed class StatusInfo(open val description: String)

/**
 * User.isSubscriber counts a subscription as paying only when its access period holds this type;
 * the other two never qualify.
 */
data class ActiveStatusInfo(override val description: String) : StatusInfo(description)

data class AlternateStatusInfo(override val description: String) : StatusInfo(description)

data class UnknownStatusInfo(override val description: String) : StatusInfo(description)

/**
 * One entitlement (digital access right) of the account.
 */
data class EntitlementInfo(val name: String, val identifier: String, val startDate: String, val endDate: String)

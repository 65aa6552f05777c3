/*
 * Models the MPP subscription and entitlement answers. Each subscription splits into
 * account-specific billing info and default product info, and a recurring payment carries a status
 * (see StatusInfoResponse) and a next payment date.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

data class RetrieveSubscriptionsResponse(val subscriptionsResponse: List<SubscriptionResponse>? = null)

data class SubscriptionResponse(
    val accountSubscriptionInfoResponse: AccountSubscriptionInfoResponse? = null,
    val defaultSubscriptionInfoResponse: DefaultSubscriptionInfoResponse? = null
)

/**
 * Dates are kept as strings, unparsed.
 */
data class AccountSubscriptionInfoResponse(
    val expiryDate: String? = null,
    val firstNonDiscountedBillingPointUtc: String? = null,
    val lastDiscountedBillingPointUtc: String? = null,
    val paymentMethod: String? = null,
    val recurringPaymentInfo: RecurringPaymentInfoResponse? = null
)

data class DefaultSubscriptionInfoResponse(
    val subscriptionId: String? = null,
    val subscriptionStatus: String? = null,
    val subscriptionTitle: String? = null,
    val subscriptionGroup: String? = null,
    val licenseLevel: String? = null
)

/**
 * statusInfo holds the payment status id that StatusInfoResponse describes.
 */
data class RecurringPaymentInfoResponse(val statusInfo: StatusInfoResponse? = null, val nextPaymentDate: String? = null)

/**
 * statusId 2 or 8: the payment is active; 3: an alternate state; anything else is unknown.
 */
data class StatusInfoResponse(val statusId: Int? = null, val statusDescription: String? = null)

/**
 * Defaults to an empty list, unlike subscriptionsResponse, which may be null.
 */
data class RetrieveEntitlementsResponse(val entitlementsResponse: List<EntitlementResponse> = emptyList())

/**
 * startDate and endDate are unparsed strings as well.
 */
data class EntitlementResponse(
    val name: String? = null,
    val identifier: String? = null,
    val startDate: String? = null,
    val endDate: String? = null
)

/*
 * Checks how MPP subscriptions become a user's digital access: only an active subscription grants
 * it, and a list of entitlements alone also grants it. `userWith` runs the two mappers in
 * sequence. `SUBSCRIPTIONS_MAPPER` turns the subscriptions into the input that
 * `DigitalAccessUserMapper` folds into the user the test reads back.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.ActiveStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.AlternateStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.MppAccessPeriod
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptions
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.signin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DigitalAccessMappersTest {

    private val user = User("session", None, None, None, "account-1")

    /**
     * Only the status varies between calls. The expiry "2030-01-01T00:00:00" and the title
     * "Digital" stay fixed, so the assertions can match them.
     */
    private fun subscription(status: StatusInfo) = MppUserDetails(
            AccountSubscriptionInfo(Some("2030-01-01T00:00:00"), accessPeriod = MppAccessPeriod(status).toOption()).toOption(),
            DefaultSubscriptionInfo(title = Some("Digital")).toOption())

    /**
     * `!!` fails the test if a mapping gives no user at all.
     */
    private fun userWith(subscriptions: MppSubscriptions): User =
            DigitalAccessUserMapper(user).apply(SubscriptionsToDigitalAccessMapper.SUBSCRIPTIONS_MAPPER.apply(subscriptions)).orNull()!!

    @Test
    fun onlyAnActiveSubscriptionOrAnEntitlementGivesAccess() {
        assertFalse(userWith(MppSubscriptions(None)).isSubscriber)
        // A subscription whose status is not active, here "cancelled", gives no access.
        assertFalse(userWith(MppSubscriptions(Some(listOf(subscription(AlternateStatusInfo("cancelled")))))).isSubscriber)

        val subscriber = userWith(MppSubscriptions(Some(listOf(subscription(ActiveStatusInfo("active"))))))
        assertTrue(subscriber.isSubscriber)
        assertEquals(Some("Digital"), subscriber.digitalAccessTitle)
        assertEquals(Some("2030-01-01T00:00:00"), subscriber.subscriptionExpiration)

        // The entitlement list is passed straight in as `Either.right`, which bypasses the
        // subscriptions mapper.
        val entitled = DigitalAccessUserMapper(user)
                .apply(Either.right(listOf(EntitlementInfo("All access", "aa", "2025-01-01", "2030-12-31")))).orNull()!!
        assertTrue(entitled.isSubscriber)
        assertEquals(None, entitled.subscription)
        // The access expiry comes from the entitlement's last date, "2030-12-31", and not from the
        // one before it.
        assertEquals(Some("2030-12-31"), entitled.digitalAccessExpiration)
    }
}

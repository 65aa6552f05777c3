/*
 * Works out whether the app user is a subscriber and refreshes the locally stored subscriber flag
 * from billing. isSubscribed follows the current user stream. For a signed-in user with
 * subscription data, the answer depends on whether the expiration is still in the future.
 * Otherwise it reads the boolean kept under "key-app-subscriber" in the
 * "preference-app-subscriber" store. validateSubscription fetches purchases and hands them to
 * SubscriptionConsumer, which writes that same flag, so the preference path reports whatever the
 * last successful validation stored.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.content.SharedPreferences
import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse
import com.crashlytics.android.Crashlytics
import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.exception.BillingException
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.PreferenceStoreFactory
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * Service class for managing active subscriber status.
 */
class ActiveSubscriptionService (
    private val userService: AuthService,
    private val rxBilling: RxBilling
): ArticleCache {

    /**
     * Returns the user subscribing status by fetching via user profile.
     * If a user is signed in, we're resolving by user subscribing data.
     * Otherwise we're using the value in preference store.
     */
    override fun isSubscribed(context: Context): Flowable<Boolean> {
        // Each value emitted by currentUser is mapped to a new inner stream, so the result emits
        // again whenever the user changes.
        return userService.currentUser.flatMap {
            when (it) {
                is Some -> resolveSubscription(it.t, context)
                is None -> readPreferenceSubscription(context)
            }
        }
    }

    /**
     * Update values in preference store.
     */
    override fun validateSubscription(context: Context): Disposable {
        // When purchases cannot be fetched, the stored flag keeps its previous value. The returned
        // Disposable lets the caller cancel the request.
        return rxBilling.getPurchases()
            .subscribe(SubscriptionConsumer(context)) { error ->
                when (error) {
                    is BillingException.BillingUnavailableException -> {
                        // Billing being unavailable is treated as expected: it is only logged, not
                        // reported as a crash.
                        LogEntriesService.log(this.getLogTag(), "Can't validate appsubscriber variable through rxbilling")
                    }
                    else -> {
                        Crashlytics.logException(error)
                    }
                }
            }
    }

    private fun resolveSubscription(user: User, context: Context): Flowable<Boolean> {
        // A signed-in user without subscription data still falls back to the stored flag.
        return when (user.subscription) {
            is Some -> checkValid(user)
            is None -> readPreferenceSubscription(context)
        }
    }

    private fun readPreferenceSubscription(context: Context): Flowable<Boolean> {
        val preferenceStore: SharedPreferences = PreferenceStoreFactory.create(context, "preference-app-subscriber").preferences
        // A missing key yields false, so a device that was never validated counts as not
        // subscribed.
        val subscriberValue: Boolean = preferenceStore.getBoolean("key-app-subscriber", false)
        return Flowable.just(subscriberValue)
    }

    /**
     * The answer is computed once when this is called, so an expiration passing later is not
     * emitted by this stream.
     */
    private fun checkValid(user: User): Flowable<Boolean> {
        return Flowable.just(
            TimeUtils.isDateInTheFuture(user.subscriptionExpiration.getOrElse { "" }, "yyyy-MM-dd'T'HH:mm:ss")
        )
    }
}

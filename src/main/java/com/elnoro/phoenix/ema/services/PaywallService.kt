/*
 * Decides whether an article may be shown, or which story screen to show instead, from the
 * subscription config, a metering result, billing purchases, the current user and a stored sync
 * flag. checkPaywall reads the first subscription config and runs metering only when the config's
 * enabled flag is true. It then branches on the metering location and allowAccess.
 * checkStoryPaywall re-checks a given StoryDetailType against the same data. Every path gets
 * purchases, user and market name from basicPaywallInfo, which swaps each source's error for an
 * empty list or None.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.none
import com.android.billingclient.api.Purchase
import com.gen.rxbilling.client.RxBilling
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.mpp.LocationResult
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.common.PreferenceStoreFactory
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailType
import io.reactivex.Flowable
import io.reactivex.Single

class PaywallService(
    private val subscriptionService: SubscriptionService2,
    private val userService: AuthService,
    private val rxBilling: RxBilling,
    private val mppService: MppService
) : PaywallService2 {

    //region Default behavior region
    private fun defaultResponse(): Flowable<PaywallResponse> =
        Flowable.just(PaywallResponse(true, none(), none()))

    /**
     * Used when metering reports a blocked location. Subscribers get access, a non-subscriber with
     * any purchase gets Subscribe with the market name, and anyone else gets Article.
     */
    private fun basicResponse(): Flowable<PaywallResponse> {
        return basicPaywallInfo().map { (purchases, user, marketName) ->
            val isSubscriber = user.fold({ false }) { it.isSubscriber }
            when {
                isSubscriber -> PaywallResponse(true, none(), none())
                !purchases.isEmpty() -> PaywallResponse(false, Some(StoryDetailType.Subscribe(marketName)), none())
                else -> PaywallResponse(false, Some(StoryDetailType.Article), none())
            }
        }.toFlowable()
    }

    /**
     * Never grants access. It returns Subscribe only when a user is present, "mpp_successful_sync"
     * is false and at least one purchase exists. Otherwise it returns Meter; for example, with no
     * user, one purchase and the flag false, the result is Meter.
     */
    private fun basicPaywallResponse(context: Context): Flowable<PaywallResponse> {
        return basicPaywallInfo().map { (purchases, user, marketName) ->
            val preferenceStore = PreferenceStoreFactory.create(context, "signin")
            // The flag is read inside map, so its value is taken each time the zipped info emits,
            // not when the method is called.
            val wasUserAuthenticatedSuccessfully = preferenceStore.preferences.getBoolean("mpp_successful_sync", false)
            if (user.isDefined() && !wasUserAuthenticatedSuccessfully && !purchases.isEmpty()) {
                PaywallResponse(false, Some(StoryDetailType.Subscribe(marketName)), none())
            } else {
                PaywallResponse(false, Some(StoryDetailType.Meter), none())
            }
        }.toFlowable()
    }
    // endregion

    override fun checkPaywall(context: Context, article: News): Flowable<PaywallResponse> {
        // Only the first config emission is used. The onErrorReturn below grants access when any
        // step fails, including metering.
        return subscriptionService.subscriptionConfig.firstOrError()
            .flatMapPublisher { subscriptionConfig ->
                val enabled = subscriptionConfig.flatMap { it.enabled }
                // None here means there is no config or no enabled value, and access is granted
                // without metering.
                when (enabled) {
                    is Some -> meteredResponse(enabled, context, article)
                    None -> defaultResponse()
                }
            }
            .onErrorReturn { PaywallResponse(true, none(), none()) }
    }

    /**
     * A result of None means no screen is needed and the story can be shown.
     */
    override fun checkStoryPaywall(context: Context, type: StoryDetailType): Flowable<Option<StoryDetailType>> {
        // Check story type
        return basicPaywallInfo().map { (purchases, user, marketName) ->
            when (type) {
                is StoryDetailType.Meter -> {
                    val isSubscriber = user.fold({ false }) { it.isSubscriber }
                    val preferenceStore = PreferenceStoreFactory.create(context, "signin")
                    val wasUserAuthenticatedSuccessfully = preferenceStore.preferences.getBoolean("mpp_successful_sync", false)

                    when {
                        // Subscribe is tested before Meter. For example, a non-subscriber with two
                        // purchases and an unset sync flag gets Subscribe; with the flag true they
                        // get Meter.
                        !wasUserAuthenticatedSuccessfully && !isSubscriber && !purchases.isEmpty() -> Some(StoryDetailType.Subscribe(marketName))
                        !isSubscriber -> Some(StoryDetailType.Meter)
                        else -> None
                    }
                }
                is StoryDetailType.Subscribe -> {
                    // A Subscribe request resolves to None only for subscribers; the market name
                    // comes from the current config, not from the incoming type.
                    val isSubscriber = user.fold({ false }) { it.isSubscriber }
                    if (isSubscriber) None
                    else Some(StoryDetailType.Subscribe(marketName))
                }
                is StoryDetailType.Article -> {
                    val isSubscriber = user.fold({ false }) { it.isSubscriber }
                    when {
                        isSubscriber -> None
                        !purchases.isEmpty() -> Some(StoryDetailType.Subscribe(marketName))
                        else -> Some(StoryDetailType.Article)
                    }
                }
            }
        }.toFlowable()
    }

    //region Meterable behavior region
    private fun meteredResponse(enabled: Option<Boolean>, context: Context, article: News): Flowable<PaywallResponse> {
        // filter turns Some(false) into None, so a disabled flag falls back to defaultResponse
        // just like a missing one.
        return enabled.filter { it }.map {
            // Only the article URL is passed; the other three arguments are null.
            mppService.doMetering(null, null, article.url, null)
                .flatMap { meteringResult ->
                    stopPanelResponse(context, meteringResult)
                }
        }.getOrElse { defaultResponse() }
    }

    private fun stopPanelResponse(context: Context, meteringResult: MeteringResult): Flowable<PaywallResponse> {
        // When a location is present it alone picks the response, and allowAccess is ignored.
        val stopPanel = meteringResult.location.map { locationResult ->
            when (locationResult) {
                is LocationResult.LocationBlocked -> basicResponse()
                is LocationResult.LocationAllowed -> basicPaywallResponse(context)
            }
        }

        // With no location, allowAccess decides: true grants access and passes along the access
        // meter from meterCounts, if any; false falls back to basicPaywallResponse.
        return stopPanel.fold({
            if (meteringResult.allowAccess) Flowable.just(PaywallResponse(true, None, meteringResult.meterCounts.flatMap { it.accessMeter }))
            else basicPaywallResponse(context)
        }, { it })
    }
    //endregion

    private fun basicPaywallInfo(): Single<Triple<List<Purchase>, Option<User>, String>> =
            Single.zip(
                    rxBilling.getPurchases().onErrorReturn { emptyList() },
                    userService.currentUser.firstOrError().onErrorReturnItem(None),
                    subscriptionService.subscriptionConfig.firstOrError().onErrorReturnItem(None),
                    // A missing market name falls back to an empty string
                    { purchases, user, config -> Triple(purchases, user, config.flatMap { it.marketName }.getOrElse { "" }) }
            )
}

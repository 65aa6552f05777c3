package com.elnoro.phoenix.ema.services.eedition

import arrow.core.getOrElse
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import io.reactivex.Flowable

/** What opening the e-edition leads to. */
sealed class EEdition

data class OpenUrl(val url: String, val avrUrl: String, val title: String) : EEdition()

object EEditionUnavailable : EEdition()

/**
 * The e-edition: the print edition's URL of the server config, opened for a subscriber. Without a print edition it
 * is unavailable; a reader without access gets [MppException.NoEEditionEntitlementForUserException], on which the
 * screen asks to sign in. [getEEdition]'s argument is the caller's token or print URL; the config decides the URL.
 */
class EEditionService(
    private val sectionService: SectionService2,
    private val authService: AuthService,
    private val subscriptionService: SubscriptionService2
) {

    fun getEEdition(userToken: String?): Flowable<EEdition> =
        sectionService.getPrintEdition().take(1).flatMap { (url, _) ->
            if (url.isEmpty()) Flowable.just<EEdition>(EEditionUnavailable)
            else authService.currentUser.take(1).map<EEdition> { user ->
                if (user.exists { it.isSubscriber }) OpenUrl(url, url, "")
                else throw MppException.NoEEditionEntitlementForUserException()
            }
        }

    fun getCustomerServiceUrl(): Flowable<String> =
        subscriptionService.subscriptionConfig.take(1).map { config ->
            config.flatMap { it.customerServiceEmail }.map { "mailto:$it" }
                .getOrElse { throw IllegalStateException("No customer service address is configured") }
        }
}

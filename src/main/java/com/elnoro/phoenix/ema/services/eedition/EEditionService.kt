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
 * The e-edition: the print edition's URL of the server config, opened for a signed-in reader with access. An
 * anonymous reader gets [EEditionUnavailable], on which the screen asks to sign in; a signed-in reader without
 * access gets [MppException.NoEEditionEntitlementForUserException], which the screen shows as a dialog.
 */
class EEditionService(
    private val sectionService: SectionService2,
    private val authService: AuthService,
    private val subscriptionService: SubscriptionService2
) {

    fun getEEdition(): Flowable<EEdition> =
        sectionService.getPrintEdition().take(1).flatMap { (url, _) ->
            if (url.isEmpty()) throw IllegalStateException("No print edition is configured")
            authService.currentUser.take(1).map<EEdition> { user ->
                when {
                    user.isEmpty() -> EEditionUnavailable
                    user.exists { it.isSubscriber } -> OpenUrl(url, url, "")
                    else -> throw MppException.NoEEditionEntitlementForUserException()
                }
            }
        }

    fun getCustomerServiceUrl(): Flowable<String> =
        subscriptionService.subscriptionConfig.take(1).map { config ->
            config.flatMap { it.customerServiceEmail }.map { "mailto:$it" }
                .getOrElse { throw IllegalStateException("No customer service address is configured") }
        }
}

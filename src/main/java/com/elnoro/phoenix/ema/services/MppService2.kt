/*
 * Declares the MPP platform's calls, each answering as a Flowable. The parameter types set an
 * order: validateGooglePurchase needs a User, as email sign-in yields one, and retrieveAccount
 * needs the MppApiConfig that getDomainConfig may supply.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.mpp.BillingSession
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.ForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import io.reactivex.Flowable

/**
 * The MPP subscription platform: sign-in, purchases, digital access and metering; [MppService] is its
 * implementation.
 */
interface MppService2 {
    fun authenticateWithEmailAndPassword(email: String, password: String): Flowable<User>
    fun getLatestGooglePurchase(): Flowable<GooglePurchase>
    fun validateGooglePurchase(user: User, googlePurchase: GooglePurchase): Flowable<BillingSession>
    fun triggerForgottenPassword(email: String): Flowable<ForgottenPasswordResult>
    /**
     * The answer is either a list of user details (left) or a list of entitlements (right), so
     * callers must handle both sides.
     */
    fun getDigitalAccess(sessionId: String, accountReference: String): Flowable<Either<List<MppUserDetails>, List<EntitlementInfo>>>
    /**
     * Only requestUri is required; the client version, forwarded host and local date-times may be
     * null.
     */
    fun doMetering(clientVersion: String?, xForwardedHost: String?, requestUri: String,
                   localDateTimes: List<String>?): Flowable<MeteringResult>
    /**
     * None when no MPP API config is available.
     */
    fun getDomainConfig(): Flowable<Option<MppApiConfig>>
    /**
     * The answer nests the account inside RetrieveAccountResponseOld next to the session token.
     */
    fun retrieveAccount(mppApiConfig: MppApiConfig, sessionToken: String, retrieveSubscriptionFlag: Long): Flowable<RetrieveAccountResponseOld>
}

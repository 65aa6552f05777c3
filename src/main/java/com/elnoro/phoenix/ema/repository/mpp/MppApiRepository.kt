/*
 * Wraps the MPP platform's HTTP endpoints in Retrofit calls that take the base URL on each call
 * instead of holding it. Each public method forwards its arguments to one MppApi method through
 * withApi. withApi builds the client only on subscription, turns a blank base URL into an error,
 * and rewrites Retrofit HTTP errors as ApiException.HttpException. Callers pass the site code,
 * keys and secret on every call.
 */
package com.elnoro.phoenix.ema.repository.mpp

import com.elnoro.phoenix.ema.data.network.ApiFactory
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import io.reactivex.Flowable
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The MPP subscription and metering API. Its base URL and site code come from the MPP config of the server
 * config; an HTTP error answer becomes [ApiException.HttpException] with the status code.
 */
class MppApiRepository(private val apiFactory: ApiFactory) {

    /**
     * Paths are relative to the base URL handed to withApi; Retrofit leaves out any nullable query
     * or form parameter whose value is null.
     */
    interface MppApi {
        @FormUrlEncoded
        @POST("authenticate")
        fun authenticate(@Field("siteCode") siteCode: String?, @Field("apiKey") apiKey: String?,
                         @Field("secret") secret: String, @Field("email") email: String,
                         @Field("password") password: String): Flowable<AuthenticateResponse>

        @GET("account")
        fun retrieveAccount(@Query("siteCode") siteCode: String?, @Query("apiKey") apiKey: String?,
                            @Query("secret") secret: String, @Query("sessionToken") sessionToken: String,
                            @Query("resourceReference") resourceReference: String): Flowable<RetrieveAccountResponse>

        /**
         * Sends legacyApiKey under the same apiKey name that retrieveAccount uses, plus the
         * retrieveSubscription flag as a number.
         */
        @GET("account/legacy")
        fun retrieveAccountOld(@Query("siteCode") siteCode: String?, @Query("apiKey") legacyApiKey: String?,
                               @Query("secret") secret: String, @Query("sessionToken") sessionToken: String,
                               @Query("retrieveSubscription") retrieveSubscriptionFlag: Long): Flowable<RetrieveAccountResponseOld>

        /**
         * The Kotlin parameter resourceReference is sent as the sessionToken query value.
         */
        @GET("entitlements")
        fun retrieveEntitlements(@Query("siteCode") siteCode: String?, @Query("sessionToken") resourceReference: String,
                                 @Query("accountReference") accountReference: String): Flowable<RetrieveEntitlementsResponse>

        /**
         * Same parameter layout as retrieveEntitlements, at the subscriptions path.
         */
        @GET("subscriptions")
        fun retrieveSubscriptions(@Query("siteCode") siteCode: String?, @Query("sessionToken") resourceReference: String,
                                  @Query("accountReference") accountReference: String): Flowable<RetrieveSubscriptionsResponse>

        /**
         * Each purchase value may be null, in which case Retrofit omits that field; purchaseTime
         * and autoRenewing are sent as their text forms.
         */
        @FormUrlEncoded
        @POST("purchases/google")
        fun validateGooglePurchase(@Field("siteCode") siteCode: String?, @Field("sessionToken") sessionToken: String,
                                   @Field("orderId") orderId: String?, @Field("packageName") packageName: String?,
                                   @Field("sku") sku: String?, @Field("purchaseTime") purchaseTime: Long?,
                                   @Field("purchaseToken") purchaseToken: String?,
                                   @Field("autoRenewing") autoRenewing: Boolean?): Flowable<NativeBillingResponse>

        /**
         * Needs only the site code, legacy key and email; no session token or secret is sent.
         */
        @FormUrlEncoded
        @POST("password/forgotten")
        fun triggerForgottenPassword(@Field("siteCode") siteCode: String?, @Field("apiKey") legacyApiKey: String?,
                                     @Field("email") email: String): Flowable<TriggerForgottenPasswordResponse>

        /**
         * siteCode goes in the query, while the request object becomes the request body.
         */
        @POST("metering")
        fun doMetering(@Query("siteCode") siteCode: String?, @Body request: MeteringRequest): Flowable<MeteringResponse>

        @POST
        fun metering(@Url url: String, @Body request: MeteringRequest): Flowable<MeteringResponse>
    }

    /**
     * onErrorResumeNext maps a Retrofit HttpException, for example a 401 answer, to
     * ApiException.HttpException with code "401". Other errors pass unchanged, including the
     * missing-URL error and failures of the wrapped call.
     */
    private fun <T> withApi(baseUrl: String?, call: (MppApi) -> Flowable<T>): Flowable<T> = Flowable.defer {
        // Runs per subscription, so both null and blank fail here; for example, baseUrl "  " gives
        // an IllegalStateException before any request is made.
        if (baseUrl.isNullOrBlank()) Flowable.error<T>(IllegalStateException("No MPP base URL is configured"))
        else call(apiFactory.create(baseUrl, MppApi::class.java))
    }.onErrorResumeNext { error: Throwable ->
        Flowable.error(if (error is HttpException) ApiException.HttpException(error.code().toString(), error) else error)
    }

    /**
     * An HTTP error status arrives as ApiException.HttpException; nothing in this class raises an
     * MppException.
     */
    fun authenticate(baseUrl: String?, siteCode: String?, apiKey: String?, secret: String, email: String,
                     password: String): Flowable<AuthenticateResponse> =
        withApi(baseUrl) { it.authenticate(siteCode, apiKey, secret, email, password) }

    /**
     * The argument order differs from MppApi.retrieveAccount: sessionToken is second here and
     * fourth there, so positional callers must follow this signature.
     */
    fun retrieveAccount(baseUrl: String?, sessionToken: String, siteCode: String?, apiKey: String?, secret: String,
                        resourceReference: String): Flowable<RetrieveAccountResponse> =
        withApi(baseUrl) { it.retrieveAccount(siteCode, apiKey, secret, sessionToken, resourceReference) }

    /**
     * Reorders its arguments the same way as retrieveAccount; retrieveSubscriptionFlag passes
     * through as the numeric query value.
     */
    fun retrieveAccountOld(baseUrl: String?, sessionToken: String, siteCode: String?, legacyApiKey: String?,
                           secret: String, retrieveSubscriptionFlag: Long): Flowable<RetrieveAccountResponseOld> =
        withApi(baseUrl) { it.retrieveAccountOld(siteCode, legacyApiKey, secret, sessionToken, retrieveSubscriptionFlag) }

    /**
     * resourceReference fills the sessionToken query parameter of the request.
     */
    fun retrieveEntitlements(baseUrl: String?, siteCode: String?, resourceReference: String,
                             accountReference: String): Flowable<RetrieveEntitlementsResponse> =
        withApi(baseUrl) { it.retrieveEntitlements(siteCode, resourceReference, accountReference) }

    fun retrieveSubscriptions(baseUrl: String?, siteCode: String?, resourceReference: String,
                              accountReference: String): Flowable<RetrieveSubscriptionsResponse> =
        withApi(baseUrl) { it.retrieveSubscriptions(siteCode, resourceReference, accountReference) }

    /**
     * Unwraps each Option of the purchase with orNull, so None fields become null and are left out
     * of the form.
     */
    fun validateGooglePurchase(baseUrl: String?, siteCode: String?, sessionToken: String,
                               purchase: GooglePurchase): Flowable<NativeBillingResponse> =
        withApi(baseUrl) {
            it.validateGooglePurchase(siteCode, sessionToken, purchase.orderId.orNull(), purchase.packageName.orNull(),
                purchase.sku.orNull(), purchase.purchaseTime.orNull(), purchase.purchaseToken.orNull(),
                purchase.autoRenewing.orNull())
        }

    fun triggerForgottenPassword(baseUrl: String?, siteCode: String?, legacyApiKey: String?,
                                 email: String): Flowable<TriggerForgottenPasswordResponse> =
        withApi(baseUrl) { it.triggerForgottenPassword(siteCode, legacyApiKey, email) }

    /**
     * Posts to the metering path of the base URL with a site code, whereas metering posts to a
     * full URL without one.
     */
    fun doMetering(baseUrl: String?, siteCode: String?, request: MeteringRequest): Flowable<MeteringResponse> =
        withApi(baseUrl) { it.doMetering(siteCode, request) }

    /** Metering at the config's own metering endpoint URL. */
    fun metering(url: String, request: MeteringRequest): Flowable<MeteringResponse> =
        withApi(url) { it.metering(url, request) }
}

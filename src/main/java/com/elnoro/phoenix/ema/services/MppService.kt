/*
 * Wraps a remote subscription API and Google Play billing behind Rx Flowables, turning network
 * response models into the app's domain objects. Most calls start from getDomainConfig, which
 * reads the server config from the local database or, if none is stored, from the network. It then
 * extracts the MppApiConfig whose base URL, site code and keys feed each repository request. When
 * that config has no subscription API section, those calls complete without emitting anything
 * rather than failing. Nullable response fields become Option values or empty strings, and digital
 * access is looked up as entitlements first, falling back to subscription details.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.android.billingclient.api.Purchase
import com.gen.rxbilling.client.RxBilling
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.ActiveStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.AlternateStatusInfo
import com.elnoro.phoenix.ema.domain.mpp.BillingSession
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.EntitlementInfo
import com.elnoro.phoenix.ema.domain.mpp.ForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.LocationResult
import com.elnoro.phoenix.ema.domain.mpp.MeterCounts
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.mpp.MppAccessPeriod
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptions
import com.elnoro.phoenix.ema.domain.mpp.MppUserDetails
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.mpp.UnknownStatusInfo
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.repository.config.ServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.mpp.MppApiRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AccountSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.DefaultSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.LocationResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeterCountsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RecurringPaymentInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.StatusInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.SubscriptionResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.normalizeValue
import com.elnoro.phoenix.ema.util.common.valueOrFallback
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import retrofit2.HttpException

/**
 * Keeps no mutable state of its own; every method builds its result from the injected config
 * repositories, the API repository, the billing client and userService. Sign-in is delegated to
 * AuthenticateWithEmailFlow, which receives this service itself.
 */
class MppService(
  private val context: Context,
  private val serverConfigApiRepository: ServerConfigApiRepository,
  private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
  private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand,
  internal val userService: AuthService,
  internal val mppApiRepository: MppApiRepository,
  private val rxBilling: RxBilling
) : KoinComponent, MppService2 {

  /**
   * Signs in and stores the user with its credentials (AuthenticateWithEmailFlow); a wrong email or
   * password ends in AuthenticateWithEmailAndPasswordException.
   */
  override fun authenticateWithEmailAndPassword(
      email: String,
      password: String
  ): Flowable<User> = getDomainConfig().flatMap(AuthenticateWithEmailFlow(this, email, password))

  /**
   * Takes the purchase list from the billing client and converts only the first purchase in it;
   * any further purchases are not looked at.
   */
  override fun getLatestGooglePurchase(): Flowable<GooglePurchase> = rxBilling.getPurchases().toFlowable()
      .map { purchases: List<Purchase> -> mapGooglePurchase(purchases.first()) }

  /**
   * Sends the purchase together with the user's session token for server-side validation; the
   * session token in the reply, if any, becomes the BillingSession.
   */
  override fun validateGooglePurchase(
    user: User,
    googlePurchase: GooglePurchase
  ): Flowable<BillingSession> = getDomainConfig().flatMap { mppApiConfigOpt ->
    mppApiConfigOpt.orNull()?.let { mppApiConfig ->
      mppApiRepository.validateGooglePurchase(mppApiConfig.baseUrl.orNull(),
          mppApiConfig.siteCode.orNull(),
          user.sessionToken,
          googlePurchase).map(::mapNativeBilling)
    } ?: Flowable.empty<BillingSession>()
  }

  /**
   * Uses the legacy API key rather than apiKey; the raw response body is decoded later by
   * mapForgottenPasswordResult.
   */
  override fun triggerForgottenPassword(email: String): Flowable<ForgottenPasswordResult> =
      getDomainConfig().flatMap { mppApiConfigOpt ->
        mppApiConfigOpt.orNull()?.let { mppApiConfig ->
          mppApiRepository
              .triggerForgottenPassword(mppApiConfig.baseUrl.orNull(), mppApiConfig.siteCode.orNull(),
                  mppApiConfig.legacyApiKey.orNull(), email)
              .map(::mapForgottenPasswordResult)
        } ?: Flowable.empty<ForgottenPasswordResult>()
      }

  /**
   * The session ID is passed on as the resource reference used by both the entitlement and the
   * subscription lookups.
   */
  override fun getDigitalAccess(
      sessionId: String,
      accountReference: String
  ): Flowable<Either<List<MppUserDetails>, List<EntitlementInfo>>> =
      retrieveDigitalAccess(sessionId, accountReference)

  /**
   * Each config emission is paired with every emission of the current user, so a later change of
   * user triggers a further metering call with a freshly built request.
   */
  override fun doMetering(
      clientVersion: String?,
      xForwardedHost: String?,
      requestUri: String,
      localDateTimes: List<String>?
  ): Flowable<MeteringResult> =
      getDomainConfig().flatMap { mppApiConfigOpt ->
        userService.currentUser.map { userOpt -> Pair(userOpt, mppApiConfigOpt) }
      }.flatMap { userAndConfig ->
        val meteringRequest = buildMeteringRequest(userAndConfig, clientVersion, xForwardedHost, requestUri, localDateTimes)
        // The request is built before this check, so with absent config its site code would be an
        // empty string, but without config no call is made and the stream completes empty.
        userAndConfig.second.orNull()?.let { mppApiConfig ->
          mppApiRepository.doMetering(mppApiConfig.baseUrl.orNull(), mppApiConfig.siteCode.orNull(), meteringRequest)
              .map(::mapMetering)
              .onErrorReturn { error ->
                // A rejected metering call may still report the reader's location in its error body
                if (error is ApiException.HttpException) {
                  // Access is denied here, with only the location recovered from the error body;
                  // meter counts and status code stay empty.
                  MeteringResult(false, mapHttpException(error), Option.empty(), Option.empty())
                } else {
                  // Errors other than API HTTP errors are rethrown, so they still reach the
                  // subscriber as failures.
                  throw error
                }
              }
        } ?: Flowable.empty<MeteringResult>()
      }

  /**
   * distinctUntilChanged drops a config equal to the previous one, so calls chained on it are not
   * repeated for an unchanged config.
   */
  override fun getDomainConfig(): Flowable<Option<MppApiConfig>> = fetchServerConfig().map(::transformToMppDomain).distinctUntilChanged()

  /**
   * A response without a subscriptions section, or without its API config, yields None, which the
   * callers treat as no call being possible.
   */
  private fun transformToMppDomain(serverConfigResponse: ServerConfigResponse): Option<MppApiConfig> =
      serverConfigResponse.subscriptions?.mppApiConfig.toOption().map { MppApiConfig.fromResponse(it) }

  // Uses the stored server config, otherwise fetches it and stores it
  private fun fetchServerConfig(): Flowable<ServerConfigResponse> = serverConfigDatabaseRepositoryQuery.load()
      .switchIfEmpty(serverConfigApiRepository.fetch().doOnNext { data -> serverConfigDatabaseRepositoryCommand.save(data) })

  /**
   * Retrieves the subscriptions and maps them to domain objects.
   */
  private fun retrieveSubscriptions(
    resourceReference: String,
    accountReference: String
  ): Flowable<MppSubscriptions> = getDomainConfig().flatMap { mppApiConfigOpt ->
    mppApiConfigOpt.orNull()?.let { mppApiConfig ->
      mppApiRepository
          .retrieveSubscriptions(mppApiConfig.baseUrl.orNull(), mppApiConfig.siteCode.orNull(), resourceReference, accountReference)
          .map(::mapSubscriptions)
    } ?: Flowable.empty<MppSubscriptions>()
  }

  /**
   * Retrieves the subscriptions and returns their user details as digital access.
   */
  private fun getSubscriptionsAsDigitalAccess(
    resourceReference: String,
    accountReference: String
  ): Flowable<Either<List<MppUserDetails>, List<EntitlementInfo>>> =
      retrieveSubscriptions(resourceReference, accountReference).map {
        // A missing subscriptions list becomes an empty Left, so the caller still gets one
        // emission instead of none.
        Either.Left(it.userDetailsList.getOrElse { emptyList() })
      }

  /**
   * Looks up the user's digital access and keeps the user with it; an account without access is
   * kept too, with its empty access.
   */
  internal fun getSubscriptionForUser(user: User): Flowable<Option<User>> =
      retrieveDigitalAccess(user.sessionToken, user.accountReference).map { digitalAccess ->
        user.copy(digitalAccess = digitalAccess).toOption()
      }

  /**
   * Uses the current API key, and an absent secret is sent as an empty string. The response's
   * session token and resource reference are what retrieveAccountFlowable needs next.
   */
  internal fun authenticateFlowable(
    mppApiConfig: MppApiConfig,
    emailAddress: String,
    password: String
  ): Flowable<AuthenticateResponse> = mppApiRepository.authenticate(mppApiConfig.baseUrl.orNull(), mppApiConfig.siteCode.orNull(),
      mppApiConfig.apiKey.orNull(), mppApiConfig.credentials.secret.getOrElse { "" }, emailAddress, password)

  /**
   * Right carries entitlements and Left carries subscription user details. The entitlement request
   * is always made first; the subscription request only happens when it returns no entitlements.
   */
  private fun retrieveDigitalAccess(
    resourceReference: String,
    accountReference: String
  ): Flowable<Either<List<MppUserDetails>, List<EntitlementInfo>>> =
      getDomainConfig().flatMap { mppApiConfigOpt ->
        mppApiConfigOpt.orNull()?.let { mppApiConfig ->
          mppApiRepository
              .retrieveEntitlements(mppApiConfig.baseUrl.orNull(), mppApiConfig.siteCode.orNull(), resourceReference, accountReference)
              .flatMap { response ->
                val entitlements = mapEntitlements(response)
                // For example, an empty entitlement list leads to a second request whose
                // subscriptions come back as Left, while three entitlements are emitted directly
                // as Right without that request.
                if (entitlements.isEmpty()) getSubscriptionsAsDigitalAccess(resourceReference, accountReference)
                else Flowable.just<Either<List<MppUserDetails>, List<EntitlementInfo>>>(Either.Right(entitlements))
              }
        } ?: Flowable.empty<Either<List<MppUserDetails>, List<EntitlementInfo>>>()
      }

  /**
   * Older account lookup that uses the legacy API key and passes the caller's subscription flag
   * through unchanged; an absent secret becomes an empty string.
   */
  override fun retrieveAccount(
      mppApiConfig: MppApiConfig,
      sessionToken: String,
      retrieveSubscriptionFlag: Long
  ): Flowable<RetrieveAccountResponseOld> = mppApiRepository.retrieveAccountOld(mppApiConfig.baseUrl.orNull(), sessionToken,
          mppApiConfig.siteCode.orNull(), mppApiConfig.legacyApiKey.orNull(),
          mppApiConfig.credentials.secret.getOrElse { "" }, retrieveSubscriptionFlag)

  /**
   * Needs the response of authenticateFlowable, since the session token and resource reference
   * come from it; this call uses apiKey, not the legacy key.
   */
  internal fun retrieveAccountFlowable(
    mppApiConfig: MppApiConfig,
    authenticateResponse: AuthenticateResponse
  ): Flowable<RetrieveAccountResponse> = mppApiRepository.retrieveAccount(mppApiConfig.baseUrl.orNull(),
      authenticateResponse.sessionToken, mppApiConfig.siteCode.orNull(),
      mppApiConfig.apiKey.orNull(),
      mppApiConfig.credentials.secret.getOrElse { "" }, authenticateResponse.resourceReference)

  /**
   * The access decision is copied as is, while location, meter counts and status code become None
   * when the response lacks them.
   */
  internal fun mapMetering(response: MeteringResponse): MeteringResult = MeteringResult(response.allowAccess,
    mapLocation(response.location),
    response.meterCounts?.let { mapMeterCounts(it) }.toOption(),
    response.statusCode.toOption())

  /**
   * The channel is fixed to "mobile". Absent config gives an empty site code, and an absent user
   * gives an empty account reference, which is handed to valueOrFallback along with the device ID
   * from AndroidCommons.
   */
  internal fun buildMeteringRequest(
    userMppApiConfigPair: Pair<Option<User>, Option<MppApiConfig>>,
    clientVersion: String?,
    xForwardedHost: String?,
    urlPath: String,
    localDateTimes: List<String>?
  ): MeteringRequest = MeteringRequest("mobile",
    clientVersion, xForwardedHost, userMppApiConfigPair.second.flatMap { it.siteCode }.getOrElse { "" },
    normalizeValue(urlPath), valueOrFallback(userMppApiConfigPair.first.map { it.accountReference }
          .getOrElse { "" }, AndroidCommons.getDeviceId(context)), localDateTimes)

  /**
   * Session token and account reference are taken as returned; first name, last name and email may
   * be missing and become Option values.
   */
  internal fun mapUser(response: RetrieveAccountResponse): User = User(response.sessionToken,
      response.firstName.toOption(),
      response.lastName.toOption(),
      response.email.toOption(),
      response.accountReference)

  /**
   * Maps subscriptions response to Domain object(s).
   */
  private fun mapSubscriptions(response: RetrieveSubscriptionsResponse): MppSubscriptions = MppSubscriptions(userDetailsList = response.subscriptionsResponse?.map(::mapSubscription)
      .toOption())

  /**
   * Each subscription keeps its account details and default details separately, each None when
   * that part is missing.
   */
  private fun mapSubscription(response: SubscriptionResponse): MppUserDetails = MppUserDetails(accountInfo = response.accountSubscriptionInfoResponse?.let { mapAccountSubscriptionInfo(it) }
      .toOption(), defaultSubscriptionInfo = response.defaultSubscriptionInfoResponse?.let { mapDefaultSubscriptionInfo(it) }.toOption())

  /**
   * Dates and payment method stay as strings inside Option; recurring payment info is mapped only
   * when present.
   */
  private fun mapAccountSubscriptionInfo(response: AccountSubscriptionInfoResponse): AccountSubscriptionInfo = AccountSubscriptionInfo(response.expiryDate.toOption(),
      response.firstNonDiscountedBillingPointUtc.toOption(),
      response.lastDiscountedBillingPointUtc.toOption(),
      response.paymentMethod.toOption(),
      response.recurringPaymentInfo?.let { mapRecurringPaymentInfo(it) }.toOption())

  /**
   * All five fields are optional and carried over one-to-one.
   */
  private fun mapDefaultSubscriptionInfo(response: DefaultSubscriptionInfoResponse): DefaultSubscriptionInfo = DefaultSubscriptionInfo(response.subscriptionId.toOption(),
      response.subscriptionStatus.toOption(),
      response.subscriptionTitle.toOption(),
      response.subscriptionGroup.toOption(),
      response.licenseLevel.toOption())

  /**
   * Missing status info becomes UnknownStatusInfo with an empty description, and a missing next
   * payment date becomes an empty string, so MppAccessPeriod gets no nulls from here.
   */
  private fun mapRecurringPaymentInfo(response: RecurringPaymentInfoResponse): MppAccessPeriod = MppAccessPeriod(response.statusInfo?.let { mapStatusInfo(it) } ?: UnknownStatusInfo(""),
      response.nextPaymentDate ?: "")

  /**
   * Chooses the status kind by the numeric status ID alone.
   */
  private fun mapStatusInfo(response: StatusInfoResponse): StatusInfo {
    // The description is kept for every kind, empty when the response has none.
    val statusDescription = response.statusDescription ?: ""
    // For example, an ID of 5, or a null ID, falls through to UnknownStatusInfo.
    return when (response.statusId) {
      // ID 3 is the only one that yields AlternateStatusInfo.
      3 -> AlternateStatusInfo(statusDescription)
      // IDs 2 and 8 both yield ActiveStatusInfo.
      2, 8 -> ActiveStatusInfo(statusDescription)
      else -> UnknownStatusInfo(statusDescription)
    }
  }

  /**
   * Every entitlement in the response becomes one EntitlementInfo in the same order; an empty
   * response list gives an empty result, which retrieveDigitalAccess takes as the cue to look up
   * subscriptions.
   */
  internal fun mapEntitlements(entitlementsResponseList: RetrieveEntitlementsResponse): List<EntitlementInfo> = entitlementsResponseList.entitlementsResponse.map {
    // A null name, identifier, start date or end date becomes an empty string.
    EntitlementInfo(it.name ?: "", it.identifier ?: "", it.startDate ?: "", it.endDate ?: "")
  }

  /**
   * The session token becomes None when the response has none.
   */
  private fun mapNativeBilling(response: NativeBillingResponse): BillingSession = BillingSession(response.sessionToken.toOption())

  /**
   * Only the access meter is carried over, as an Option.
   */
  private fun mapMeterCounts(response: MeterCountsResponse): MeterCounts = MeterCounts(response.accessMeter.toOption())

  /**
   * The two known location values map one-to-one; a null location gives None.
   */
  private fun mapLocation(response: LocationResponse?): Option<LocationResult> = when (response) {
    LocationResponse.LocationAllowed -> LocationResult.LocationAllowed
    LocationResponse.LocationBlocked -> LocationResult.LocationBlocked
    null -> null
  }.toOption()

  /**
   * The status code is kept as an Option. A null or empty body gives None without parsing;
   * otherwise the body is parsed as JSON with Moshi, and a JSON null yields None.
   */
  private fun mapForgottenPasswordResult(response: TriggerForgottenPasswordResponse): ForgottenPasswordResult = ForgottenPasswordResult(response.code.toOption(),
      (if (response.body.isNullOrEmpty()) Option.empty<TriggerForgottenPasswordResult>() else
        JsonUtil.moshi().adapter(TriggerForgottenPasswordResult::class.java).fromJson(response.body ?: "").toOption()))

  /**
   * Only yields a location when the API exception wraps a Retrofit HttpException; any other cause,
   * or a response without an error body, yields None.
   */
  internal fun mapHttpException(thrown: ApiException.HttpException): Option<LocationResult> = (thrown.cause as? HttpException)?.response()?.errorBody().parseLocation()

  /**
   * The body is read into a string once, as an OkHttp body can be consumed only once, then parsed
   * as a MeteringResponse of which only the location is kept; a JSON null or missing location
   * gives None.
   */
  private fun ResponseBody?.parseLocation(): Option<LocationResult> = toOption().map { it.string() }.flatMap { rawErrorBody ->
        mapLocation(JsonUtil.moshi().adapter(MeteringResponse::class.java).fromJson(rawErrorBody)?.location)
      }

  /**
   * Only the first SKU of the purchase is kept, None when the list is empty; the other fields are
   * wrapped as the billing library returns them.
   */
  private fun mapGooglePurchase(googlePurchase: Purchase): GooglePurchase = GooglePurchase(googlePurchase.orderId.toOption(),
          googlePurchase.packageName.toOption(),
          googlePurchase.skus.firstOrNull().toOption(),
          googlePurchase.purchaseTime.toOption(),
          googlePurchase.purchaseToken.toOption(),
          googlePurchase.isAutoRenewing.toOption())
}

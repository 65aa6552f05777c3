/*
 * Drives a Google Play subscription paywall: it loads links, subscription config and SKU details
 * into one view state, launches billing flows, verifies the purchases that come back and then
 * syncs them with the account services to refresh the signed-in user's digital access. Output goes
 * through two LiveData streams, and each value pairs a state with the ViewAction handler that
 * applies it: view state for the paywall UI, and access state driven by network connectivity. Most
 * methods build the next state by copying the latest emitted one, so the order in which emissions
 * land matters. setupPurchaseView has to run before purchase updates can reach
 * handlePurchasesUpdate, and every subscription is kept in one CompositeDisposable that is
 * released in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.provider.Settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.gen.rxbilling.exception.BillingException
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as Schedulers
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.common.finishActivity
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.AccessStateHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.ViewStateHandler

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import org.koin.java.KoinJavaComponent

import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBilling

/**
 * ViewModel for the paywall. Callers read getViewStateLiveData or state and getAccessState, and
 * drive everything else through the public methods.
 */
class PurchaseViewModel(private val subscriptionService: SubscriptionService2,
                        private val sectionService: SectionService2,
                        private val omnitureService: OmnitureService,
                        private val userService: AuthService,
                        private val mppService: MppService2,
                        private val rxBilling: RxBilling,
                        private val securityHelper: SecurityHelper,
                        application: Application) : BaseViewModel(application) {

    /**
     * Source of truth for the paywall UI. Most writers copy its current value rather than build a
     * new state, so fields such as products and links carry over between updates.
     */
    private val viewStateEvents = MutableLiveData<Pair<PurchaseViewState, ViewAction<*>>>()
    /**
     * Access state pushed by observeNetworkConnectivity and requestAccess. getAccessStateValue
     * reads it back to keep the subscription flag between network events.
     */
    private val accessStateEvents = MutableLiveData<Pair<PurchaseAccessState,ViewAction<*>>>()
    /**
     * Holds every Rx subscription made here. onCleared disposes them together, and RxJava disposes
     * at once anything added after that point.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays empty until setNewsAnalyticsPayload is called. It is sent only with the
     * purchase-success analytics event.
     */
    private var newsAnalyticsPayload: Option<NewsAnalyticsPayload> = Option.empty()
    /**
     * Stays -1 until setRequestCode is called. It is passed to AndroidCommons.onPurchaseVerified
     * after a purchase is verified.
     */
    private var requestCode = -1
    /**
     * Guard for observeNetworkConnectivity: while it is non-null, later calls do not start a
     * second connectivity subscription.
     */
    private var disposable: Disposable? = null

    /**
     * Falls back to a default PurchaseAccessState until the first access event is emitted.
     */
    private fun getAccessStateValue(): PurchaseAccessState = accessStateEvents.value?.first?:PurchaseAccessState()

    /**
     * Falls back to a default PurchaseViewState until the first emission, so copies made before
     * setupPurchaseView finishes start from defaults.
     */
    private fun getCurrentViewState(): PurchaseViewState = viewStateEvents.value?.first
            ?: PurchaseViewState()

    /**
     * Same stream as getViewStateLiveData with the handler dropped, for observers that only need
     * the state.
     */
    val state: LiveData<PurchaseViewState> = Transformations.map(getViewStateLiveData()) { it.first }

    /**
     * Shows progress and clears any open dialog before syncing, so a retry from the failed-sync
     * dialog closes that dialog. Unlike retryPurchaseSync, having no current user only logs and
     * hides the progress.
     */
    private fun startPurchaseSync() {
        viewStateEvents.value = Pair(getCurrentViewState().copy(alertDialog = null, showProgress = Option.just(true)), ViewStateHandler)
        // currentUser may emit more than once, and each emission starts its own sync through
        // flatMap.
        val stateDisposable = userService.currentUser.flatMap { option ->
            when (option) {
                is Some -> syncUserPurchases(option.t)
                is None -> {
                    // A sync was asked for with nobody signed in. This is logged as an error
                    // rather than sent to onError.
                    LogEntriesService.log(
                            "$logTag",
                            Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase sync error"),
                            Pair(LogEntriesService.SubscriptionKeys.ERROR, "User shouldn't be empty!")
                    )
                    // Stops the spinner without showing any dialog or success flag.
                    Flowable.just(Pair(getCurrentViewState().copy(showProgress = Option.just(false)), ViewStateHandler))
                }
            }
        }
                .subscribeOn(Schedulers.api())
                .observeOn(Schedulers.ui())
                .subscribe({
                    // Runs on the UI scheduler, so setting value directly is allowed here.
                    viewStateEvents.value = it
                }, {
                    // Reached only by errors that syncUserPurchases does not already turn into a
                    // state, such as a failure in currentUser itself.
                    viewStateEvents.value = getFailedSyncState()
                })

        // Kept so the sync stops when the ViewModel is cleared.
        disposables.add(stateDisposable)
    }

    /**
     * Chains three calls: latest Google purchase, server validation of it for this user, then a
     * fresh digital-access lookup. The result becomes a success state, or a failed-sync state
     * through one of two onErrorReturn handlers, so the stream it returns never errors.
     */
    private fun syncUserPurchases(user: User): Flowable<Pair<PurchaseViewState, ViewAction<*>>> =
            mppService.getLatestGooglePurchase()
                    .flatMap {
                        // Validation uses the user captured at call time. The updated user is
                        // written back only after digital access is fetched.
                        mppService.validateGooglePurchase(user, it)
                                .subscribeOn(Schedulers.api())
                    }
                    .flatMap {
                        // The validation result is ignored. Only its success gates this lookup by
                        // session id and account reference.
                        mppService.getDigitalAccess(user.sessionId, user.accountReference)
                                .map<Pair<PurchaseViewState, ViewAction<*>>> { digitalAccess ->
                                    val updatedUser = user.copy(digitalAccess = digitalAccess)
                                    // Replaces the stored user with the refreshed access, so
                                    // anything watching currentUser sees the new entitlement.
                                    userService.setCurrentUser(updatedUser)
                                    // Logs the new access title and expiry together with the
                                    // account reference, for sync diagnostics.
                                    LogEntriesService.log(
                                            "$logTag",
                                            Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase sync successful"),
                                            Pair(LogEntriesService.SubscriptionKeys.OBJECT, "DigitalAccessName: ${updatedUser.digitalAccessTitle}, " +
                                                    "DigitalAccessExpiration: ${updatedUser.digitalAccessExpiration}, " +
                                                    "accountReference: ${updatedUser.accountReference}, "))

                                    // Copies whatever the view state is at emission time and turns
                                    // on both success flags. Progress is not reset here.
                                    getCurrentViewState().copy(showSuccess = Option.just(true), showSubscribeCancel = Option.just(true)) to ViewStateHandler
                                }.onErrorReturn {
                                    // Handles only digital-access failures. Earlier failures in
                                    // the chain are caught by the outer handler.
                                    LogEntriesService.logError(
                                            "$logTag",
                                            it,
                                            Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase sync error"),
                                            Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
                                    )
                                    // Ends the inner stream with a value, so the outer
                                    // onErrorReturn does not fire for this error.
                                    getFailedSyncState()
                                }
                                .subscribeOn(Schedulers.api())
                    }.onErrorReturn {
                        // Handles failures from getting or validating the purchase, which never
                        // reach the inner chain.
                        LogEntriesService.logError(
                                "$logTag",
                                it,
                                Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase sync error"),
                                Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
                        )
                        // Both error paths lead to the same retry dialog, so the UI cannot tell
                        // which step failed.
                        getFailedSyncState()
                    }.subscribeOn(Schedulers.api())

    /**
     * Builds the failed-sync state: a non-cancelable retry dialog with no negative or neutral
     * button, and progress turned off. Other fields are copied from the current state.
     */
    private fun getFailedSyncState(): Pair<PurchaseViewState, ViewAction<*>> = getCurrentViewState().copy(
            alertDialog = AlertDialogContent(
                    getString(R.string.failed_sync),
                    getString(R.string.failed_sync_message),
                    getString(R.string.retry),
                    null,
                    null,
                    false,
                    2
            ),
            showProgress = Option.just(false)
    ) to ViewStateHandler

    /**
     * Used when billing is unavailable while the paywall loads. It records a purchase failure and
     * asks the user to sign in through a dialog.
     */
    private fun showPurchaseSignInDialog() {
        trackPaywallEvent(PurchaseViewModel.PAYWALL_FAILURE_LABEL)
        // Keeps showProgress and the other fields as they are, and only sets the dialog.
        viewStateEvents.value = getCurrentViewState().copy(
                alertDialog = AlertDialogContent(
                        getString(R.string.purchase_sign_in_dialog_title),
                        getString(R.string.purchase_sign_in_dialog_message),
                        getString(R.string.purchase_sign_in_dialog_positive_btn_label),
                        null,
                        null,
                        false,
                        1
                )
        ) to ViewStateHandler
    }

    /**
     * Called after a verified purchase. Unlike startPurchaseSync it leaves any current dialog in
     * place, and with no user it sets showRetry instead of only stopping progress.
     */
    private fun retryPurchaseSync() {
        viewStateEvents.value = Pair(getCurrentViewState().copy(showProgress = Option.just(true)), ViewStateHandler)
        val stateDisposable = userService.currentUser.flatMap { option ->
            when (option) {
                is Some -> syncUserPurchases(option.t)
                is None -> {
                    // Progress stays set in this branch. Only showRetry changes.
                    Flowable.just(Pair(getCurrentViewState().copy(showRetry = Option.just(true)), ViewStateHandler))
                }
            }
        }
                .subscribeOn(Schedulers.api())
                .observeOn(Schedulers.ui())
                .subscribe({
                    viewStateEvents.value = it
                }, {
                    // Shows the retry dialog first and then logs the error. This path runs only
                    // for errors that reach onError.
                    viewStateEvents.value = getFailedSyncState()
                    LogEntriesService.log(
                            "$logTag",
                            Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase sync error"),
                            Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
                    )
                })

        // subscribe always returns a Disposable, so this let always adds it.
        stateDisposable?.let {
            disposables.add(it)
        }
    }

    /**
     * Records a subscribe-cancel event and raises the cancel flag for the view.
     */
    fun onSubscribeCancel() {
        trackPaywallEvent(PurchaseViewModel.SUBSCRIBE_CANCEL_LABEL)
        viewStateEvents.value = getCurrentViewState().copy(showSubscribeCancel = Option.just(true)) to ViewStateHandler
    }

    /**
     * Does not clear alertDialog. It only raises the same flag that onSubscribeCancel sets.
     */
    fun dismissDialog() {
        viewStateEvents.value = getCurrentViewState().copy(showSubscribeCancel = Option.just(true)) to ViewStateHandler
    }

    /**
     * Safe to call more than once: only the first call subscribes, and the stream runs until
     * onCleared.
     */
    fun observeNetworkConnectivity() {
        if (disposable == null) {
            // Each change of network state becomes one Boolean. When connected, a server
            // reachability check gives the answer, and otherwise the value is false.
            disposable = ReactiveNetwork.observeNetworkConnectivity(getApplication())
                    .flatMapSingle { connectivity ->
                        if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                            // ServerConnectivity is looked up from Koin on each connected event
                            // instead of being injected.
                            KoinJavaComponent.get(ServerConnectivity::class.java).checkInternetConnectivity()
                        } else {
                            // When not connected, the server is not checked.
                            Single.just(false)
                        }
                    }
                    .subscribeOn(Schedulers.api())
                    .observeOn(Schedulers.ui())
                    .doOnNext({ isConnected ->
                        LogEntriesService.log(
                                "$logTag",
                                Pair(LogEntriesService.SubscriptionKeys.EVENT, "Internet connection change"),
                                Pair(LogEntriesService.SubscriptionKeys.OBJECT, "$isConnected"))
                    })
                    .doOnError { internetConnectionError ->
                        LogEntriesService.logError(
                                "$logTag",
                                internetConnectionError,
                                Pair(LogEntriesService.SubscriptionKeys.EVENT, "Internet connection change"),
                                Pair(LogEntriesService.SubscriptionKeys.ERROR, "$internetConnectionError")
                        )
                    }
                    .subscribe({ isConnected ->
                        val isNotOnline = !isConnected && !getAccessStateValue().isLoggedIn
                        // isNotOnline is true only when offline and not logged in. For example,
                        // isConnected=false with isLoggedIn=true gives isNotOnline=false, which
                        // keeps the current subscription flag, while isConnected=false with
                        // isLoggedIn=false forces the flag to false and sets isNotOnline. A stream
                        // error counts as offline and unsubscribed.
                        accessStateEvents.value = PurchaseAccessState(
                                if (!isNotOnline) getAccessStateValue().isSubscribed else false,
                                isNotOnline
                        ) to AccessStateHandler
                    }, {
                        //errors
                        accessStateEvents.value = PurchaseAccessState(
                                false,
                                true
                        ) to AccessStateHandler
                    })
            // disposable was just assigned, so this always adds it to disposables.
            disposable?.let {
                disposables.add(it)
            }
        }
    }

    /**
     * Subscribes to billing purchase updates and loads the paywall content. Errors from any part
     * of the load pipeline go to the single error handler below.
     */
    fun setupPurchaseView() {
        // This subscription has no subscribeOn or observeOn, so updates are handled on whatever
        // thread RxBilling emits them on.
        disposables.add(rxBilling.purchasesUpdate().subscribe({
            handlePurchasesUpdate(it)
        }, {
            // A failure here only logs, and later purchase results are then not processed.
            LogEntriesService.log(
                    "$logTag",
                    Pair(LogEntriesService.SubscriptionKeys.EVENT, "Billing library init error"),
                    Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
            )
        }))
        // error() throws IllegalStateException when the Option is empty. That ends the combined
        // stream in the onError below.
        val aboutLinksFlowable = sectionService.getLinks().map { it.getOrElse { error("About links must not be empty") } }
        // This config stream is subscribed through several branches when the zips below run.
        val subscriptionConfig = subscriptionService.subscriptionConfig
        val subscriptionFlowable = subscriptionConfig
                .map { it.getOrElse { error("Subscription config must not be empty") } }
        // Throws when the config has no products. The same check runs again in the SKU branch.
        val productsFlowable = subscriptionFlowable
                .map { it.products.getOrElse { error("Products must not be empty") } }
        // Pairs each product with the SkuDetails whose sku equals its skuId. Products with no
        // skuId compare against "" and are dropped if nothing matches. For example, products A
        // (sku "m") and B (no sku) with details for "m" give [(A, details m)].
        val productSkuPairsFlowable = Flowable.zip(productsFlowable, subscriptionConfig
                .map { it.getOrElse { error("Subscription config must not be empty") }.products }
                .map { it.getOrElse { error("Products must not be empty") }.map { product -> product.skuId }.mapNotNull { sku -> sku.orNull() } }
                .flatMap {
                    // The SKU list drops products with no skuId before the query, so only present
                    // ids are sent to billing.
                    rxBilling.querySkuDetails(it).toFlowable()
                }, BiFunction { products: List<SubscriptionProduct>, productDetails: List<SkuDetails> ->
            products.mapNotNull { product -> productDetails.firstOrNull { skuDetails -> skuDetails.sku == product.skuId.getOrElse { "" } }?.let { product to it } }
        })

        // zip matches emissions by index across links, config and product pairs, so a full view
        // state is built only once all three have emitted.
        disposables.add(Flowable.zip(aboutLinksFlowable, subscriptionFlowable, productSkuPairsFlowable,
                Function3 { t1: Links, t2: SubscriptionConfig, t3: List<Pair<SubscriptionProduct, SkuDetails>> ->
            Triple(t1, t2, t3)
        }).subscribeOn(Schedulers.api())
                .observeOn(Schedulers.ui())
                .subscribe({
                    // Builds a fresh state instead of copying one, so flags or dialogs set earlier
                    // are reset. A missing market name or URL becomes an empty string.
                    viewStateEvents.value = PurchaseViewState(
                            marketName = it.second.marketName.getOrElse { "" },
                            marketUrl = it.second.marketUrl.getOrElse { "" },
                            termsOfService = it.first.termsOfService,
                            privacyPolicy = it.first.privacyPolicy,
                            products = it.third
                    ) to ViewStateHandler
                }, {

                    // Only a billing-unavailable error opens the sign-in dialog. Any other failure
                    // leaves the view unchanged and is only logged.
                    if(it is BillingException.BillingUnavailableException) {
                        showPurchaseSignInDialog()
                    }
                    LogEntriesService.log(
                            "$logTag",
                            Pair(LogEntriesService.SubscriptionKeys.EVENT, "Failure to retrieve about links, subscription status or product details"),
                            Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
                    )
                }))
    }

    /**
     * Disposes every stored subscription before the base class cleanup.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Exposes the mutable access stream as read-only LiveData.
     */
    fun getAccessState(): LiveData<Pair<PurchaseAccessState, ViewAction<*>>> = accessStateEvents

    /**
     * Full view stream with handlers. The state property above is derived from it.
     */
    fun getViewStateLiveData(): LiveData<Pair<PurchaseViewState, ViewAction<*>>> = viewStateEvents

    /**
     * Records the same analytics event as onSubscribeCancel but leaves the view state alone.
     */
    fun trackSubscribeCancel() = trackPaywallEvent(SUBSCRIBE_CANCEL_LABEL)

    /**
     * copy(true) sets the first constructor field of the current access state, which is the one
     * observeNetworkConnectivity fills from isSubscribed.
     */
    fun requestAccess() {
        accessStateEvents.value = getAccessStateValue().copy(true) to AccessStateHandler
    }

    /**
     * Checks each purchase's JSON and signature through SecurityHelper, and treats an empty result
     * as failed. Each verified purchase starts its own sync, so an update with several purchases
     * runs several syncs.
     */
    private fun processSuccessfulPurchases(purchaseResult: PurchasesUpdate) {
        purchaseResult.purchases().forEach { googlePurchase -> googlePurchase.let {
            val originalJson = it.originalJson
            val signature = it.signature
            // The key string is passed as written. Verification fails closed through getOrElse {
            // false }.
            val verifyPurchase = securityHelper.verifyPurchase("xxxxxxxxxxxxxxxxx", originalJson, signature)
                    .getOrElse { false }
            if (verifyPurchase) {
                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase verification successful"),
                        Pair(LogEntriesService.SubscriptionKeys.OBJECT, "sku: ${it.skus}, time: ${it.purchaseTime}")
                )
                // Uses the request code set through setRequestCode, or -1 if it was never set.
                AndroidCommons.onPurchaseVerified(getApplication(), requestCode)
                // This label sends the purchase with the news payload instead of a plain event, as
                // chosen in trackPaywallEvent.
                trackPaywallEvent(PurchaseViewModel.PAYWALL_SUCCESS_LABEL)
                retryPurchaseSync()
            } else {
                // A failed check is only tracked and logged. The view state is not changed and no
                // sync is started.
                trackPaywallEvent(PurchaseViewModel.PAYWALL_FAILURE_LABEL)
                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase verification error"),
                        Pair(LogEntriesService.SubscriptionKeys.ERROR, "Could not verify the purchase")
                )
            }
        }}
    }

    /**
     * Replaces any earlier payload. It is read only when a purchase success is tracked.
     */
    fun setNewsAnalyticsPayload(newsData: NewsAnalyticsPayload) {
        newsAnalyticsPayload = Option.just(newsData)
    }

    /**
     * Request codes other than the two constants do nothing.
     */
    fun handleSignInAction(context: Context, requestCode: Int) {
        when (requestCode) {
            REQUEST_CREATE_ACCOUNT -> {
                openAddAccountSettings(context)
            }
            REQUEST_SYNC_ACCOUNT -> startPurchaseSync()
        }
    }

    /**
     * Tracks the click before opening the in-app browser.
     */
    fun openExternalLink(context: Context, url: String) {
        trackPaywallEvent(EXTERNAL_LINK_LABEL)
        InAppBrowser.open(url, context)
    }

    /**
     * The tracking label comes from text in the skuId, and "monthly" is checked before "annual".
     * An id with neither tracks an empty action. The billing flow is then started with the
     * product's SkuDetails.
     */
    fun onPurchaseClick(activity: Activity, product: Pair<SubscriptionProduct, SkuDetails>) {
        val productType = product.first.skuId.getOrElse { "" }
        val action = when {
            productType.contains("monthly") -> PAYWALL_SUCCESS_LABEL_MONTHLY
            productType.contains("annual") -> PAYWALL_SUCCESS_LABEL_ANNUAL
            else -> ""
        }
        trackPaywallEvent(action)
        // The result of the flow arrives later through purchasesUpdate, not through this
        // subscription.
        val flowParams = BillingFlowParams.newBuilder()
        flowParams.setSkuDetails(product.second)
        // Success here means only that the flow launched, not that anything was bought.
        disposables.add(rxBilling.launchBillingFlow(activity, flowParams.build()).subscribe({
            LogEntriesService.log(
                    "$logTag",
                    Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase product flow started successfully")
            )
        }, {
            LogEntriesService.log(
                    "$logTag",
                    Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchase product flow didn't start"),
                    Pair(LogEntriesService.SubscriptionKeys.ERROR, "$it")
            )
        }))
    }

    /**
     * Only result code 1 closes the activity. Any other result leaves it open.
     */
    fun handleAddAccountResult(context: Context, resultCode: Int) {
        if (resultCode == 1) finishActivity(context)
    }

    /**
     * Routes billing response codes. Only code 0 changes state, through verification and sync, and
     * every other branch logs and tracks the result.
     */
    private fun handlePurchasesUpdate(purchaseResult: PurchasesUpdate) {
        when (purchaseResult.responseCode()) {
            //check for successful purchase and verify it.
            0 -> processSuccessfulPurchases(purchaseResult)
            //user cancelled the purchase
            1 -> {
                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchases update: User cancelled purchase")
                )
                // A cancellation is tracked with the same label as onSubscribeCancel, not as a
                // failure.
                trackPaywallEvent(SUBSCRIBE_CANCEL_LABEL)
            }
            //item unavailable
            4 -> {
                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchases update: Item unavailable"),
                        Pair(LogEntriesService.SubscriptionKeys.ERROR, "code ${purchaseResult.responseCode()}")
                )
                // The failure branches differ only in their log text, and each tracks the same
                // failure label.
                trackPaywallEvent(PAYWALL_FAILURE_LABEL)
            }
            // release key vs debug key sign mismatch error
            5 -> {

                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Your app's configuration is incorrect. Review in the " +
                                "Google Play Console. Possible causes of this error include: " +
                                "APK is not signed with release key; SKU productId mismatch."),
                        Pair(LogEntriesService.SubscriptionKeys.ERROR, "code ${purchaseResult.responseCode()}")
                )
                // The code is tracked like any other failure. No view state is shown to the user.
                trackPaywallEvent(PAYWALL_FAILURE_LABEL)
            }
            //Error when the purchase already exists
            7 -> {
                LogEntriesService.log(
                    "$logTag",
                    Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchases update: Already owned items"),
                    Pair(LogEntriesService.SubscriptionKeys.ERROR, "code ${purchaseResult.responseCode()}")
                )
                // A purchase that is already owned gets no sync here. It is only tracked as a
                // failure.
                trackPaywallEvent(PAYWALL_FAILURE_LABEL)
            }
            else -> {
                //any other billing response code
                LogEntriesService.log(
                        "$logTag",
                        Pair(LogEntriesService.SubscriptionKeys.EVENT, "Purchases update: Other error BillingClient.BillingResponse error"),
                        Pair(LogEntriesService.SubscriptionKeys.ERROR, "code ${purchaseResult.responseCode()}")
                )
                // This catches all codes not listed above, including negative ones.
                trackPaywallEvent(PAYWALL_FAILURE_LABEL)
            }
        }
    }

    /**
     * Opens the system add-account screen filtered to Google accounts. NEW_TASK lets a
     * non-Activity context start it.
     */
    private fun openAddAccountSettings(context: Context) {
        val i = Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.putExtra(Settings.EXTRA_ACCOUNT_TYPES, arrayOf("com.google"))
        context.startActivity(i)
    }

    /**
     * The success label goes to trackPurchase with the news payload. Every other label, including
     * an empty one, is sent as a Paywall event under a fixed category and page.
     */
    private fun trackPaywallEvent(action: String) {
        if (action != PAYWALL_SUCCESS_LABEL) {
            omnitureService.trackEvent(getApplication(), "Paywall", "Paywall: Google Play Payment Options",
                    null, "apppaywallsubscribe", action, null)
        } else {
            omnitureService.trackPurchase(getApplication(), newsAnalyticsPayload)
        }
    }

    /**
     * Mirrors handleAddAccountResult, but here only result code 2 closes the activity.
     */
    fun handleSignInResult(context: Context, resultCode: Int) {
        if (resultCode == 2) finishActivity(context)
    }

    /**
     * Should be set before a purchase completes, because processSuccessfulPurchases reads it at
     * verification time.
     */
    fun setRequestCode(requestCode: Int) {
        this.requestCode = requestCode
    }

    /**
     * Request codes that handleSignInAction matches, and the action labels that trackPaywallEvent
     * sends.
     */
    companion object {
        /**
         * Starts the system add-account screen.
         */
        private const val REQUEST_CREATE_ACCOUNT = 1
        /**
         * Starts startPurchaseSync.
         */
        private const val REQUEST_SYNC_ACCOUNT = 2
        private const val EXTERNAL_LINK_LABEL = "External Link"
        private const val SUBSCRIBE_CANCEL_LABEL = "Paywall: Google Play Subscribe Cancel"
        private const val PAYWALL_FAILURE_LABEL = "Paywall: Google Play Purchase Failure"
        /**
         * trackPaywallEvent compares against this label to choose the purchase-tracking path.
         */
        private const val PAYWALL_SUCCESS_LABEL = "Paywall: Google Play Purchase Success"
        /**
         * The text differs from the annual label, and the exact string is what gets sent to
         * analytics.
         */
        private const val PAYWALL_SUCCESS_LABEL_MONTHLY = "Paywall: Google Play Monthly "
        private const val PAYWALL_SUCCESS_LABEL_ANNUAL = "Paywall: Google Play Annual"
    }
}

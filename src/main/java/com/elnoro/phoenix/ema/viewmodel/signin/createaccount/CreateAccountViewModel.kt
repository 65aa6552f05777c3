/*
 * Drives the create-account and purchase-sync screen. One MutableLiveData holds pairs of screen
 * state and view action, and every method publishes a new pair copied from the current state. On
 * creation it watches the signed-in user. For a signed-in user it chains the latest Google
 * purchase through validation and a digital-access lookup, ending in a thank-you or failure
 * dialog. Google sign-in results enter through handleGoogleSignIn, which signs in with the ID
 * token and runs the same purchase chain. Dialogs carry one of four integer ids that the click
 * handlers switch on, and every Rx subscription is held in one CompositeDisposable released in
 * onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.AccountRepository
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.finishActivity
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.action.ViewAction
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.handlers.StateUpdateHandler
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

/**
 * Services arrive through the constructor. The Application goes to BaseViewModel, and
 * getApplication supplies the context for analytics tracking.
 */
@Suppress("TooManyFunctions")
class CreateAccountViewModel(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionService2,
    private val sectionService: SectionService2,
    private val socialSignInService: AccountRepository,
    private val userService: AuthService,
    private val mppService: MppService2,
    application: Application
) : BaseViewModel(application) {

    /**
     * Dialog ids: syncNowId tags the opt-out dialog, settingsId the thank-you dialog, signOutId
     * the create-failed dialog and retryId the sync-failed dialog. The click handlers below take
     * an id and route on these values.
     */
    private val syncNowId = 1
    private val settingsId = 2
    private val signOutId = 3
    private val retryId = 4

    /**
     * Single source of truth: every write replaces the whole pair, so each one starts from
     * currentState to keep fields set by earlier writes. Every write in this class uses
     * StateUpdateHandler as the action.
     */
    private val stateLiveData = MutableLiveData<Pair<CreateAccountState, ViewAction<*>>>()
    private val disposables = CompositeDisposable()

    /**
     * Keeps only the state half of each pair. resultLiveData is a getter over stateLiveData, which
     * is initialized on the line above, so the map has its source at construction.
     */
    private val mappedState: LiveData<CreateAccountState> = Transformations.map(resultLiveData) { it.first }

    /**
     * Falls back to a default-constructed state before the first write, so copy calls always have
     * a base. For example, the first write in observeUser copies a fresh state with progress set
     * to Some(true).
     */
    private val currentState: CreateAccountState
        get() = stateLiveData.value?.first ?: CreateAccountState()

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below stateLiveData
     * and disposables, which observeUser uses immediately.
     */
    init {
        observeUser()
    }

    val state: LiveData<CreateAccountState>
        get() = mappedState

    val resultLiveData: LiveData<Pair<CreateAccountState, ViewAction<*>>>
        get() = stateLiveData

    /**
     * Clears any dialog and shows progress, then follows userService.currentUser: no user stops
     * progress, and a user is passed to syncPurchase with the sync-failed dialog as fallback. Each
     * call, including a retry, adds a new subscription to disposables.
     */
    private fun observeUser() {
        stateLiveData.value = Pair(currentState.copy(alertDialog = null, progress = Some(true)), StateUpdateHandler)

        // flatMap calls buildSyncFailedResult when each user arrives, so the fallback snapshots
        // the state at that moment, not when the error occurs. Errors that escape syncPurchase
        // reach the error consumer and publish the same dialog.
        disposables.add(userService.currentUser
            .flatMap { user ->
                when (user) {
                    is None -> Flowable.just<Pair<CreateAccountState, ViewAction<*>>>(
                        Pair(currentState.copy(progress = Some(false)), StateUpdateHandler)
                    )
                    is Some -> syncPurchase(user.t, buildSyncFailedResult())
                }
            }
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { stateLiveData.value = it },
                { _ ->
                    stateLiveData.value = buildSyncFailedResult()
                }
            ))
    }

    /**
     * Success dialog tagged settingsId; in onCatchScreenClick that id opens SettingsActivity and
     * finishes the screen. It is built on the api thread inside syncPurchase, so the email in its
     * message is whatever stateLiveData holds at that moment.
     */
    private fun buildThankYouResult(): Pair<CreateAccountState, ViewAction<*>> = Pair(
        currentState.copy(
            alertDialog = AlertDialogContent(
                title = getString(R.string.create_account_thank_you_dialog_title),
                message = getString(R.string.create_account_thank_you_dialog_message, currentState.email),
                positiveButtonText = getString(R.string.sign_in_digital_access_ok_btn),
                cancelable = false,
                id = settingsId
            )
        ),
        StateUpdateHandler
    )

    /**
     * Failure dialog for the observeUser path. It is tagged retryId, so onCatchScreenClick reruns
     * observeUser and onRetryClick finishes the screen. Progress stays Some(true) while it shows.
     */
    private fun buildSyncFailedResult(): Pair<CreateAccountState, ViewAction<*>> = Pair(
        currentState.copy(
            alertDialog = AlertDialogContent(
                title = getString(R.string.failed_sync),
                message = getString(R.string.failed_sync_message),
                positiveButtonText = getString(R.string.retry),
                cancelable = false,
                id = retryId
            ),
            progress = Some(true)
        ),
        StateUpdateHandler
    )

    /**
     * Failure dialog for sign-in and purchase sync, tagged signOutId so confirming it clears the
     * dialog and signs out of Google. Progress is turned off.
     */
    private fun buildCreateFailedResult(): Pair<CreateAccountState, ViewAction<*>> = Pair(
        currentState.copy(
            alertDialog = AlertDialogContent(
                title = getString(R.string.create_account_failed_dialog_title),
                message = getString(R.string.create_account_failed_dialog_message, currentState.email),
                positiveButtonText = getString(R.string.create_account_failed_dialog_positive_btn_label),
                cancelable = false,
                id = signOutId
            ),
            progress = Some(false)
        ),
        StateUpdateHandler
    )

    /**
     * Opt-out prompt with positive and negative buttons, tagged syncNowId, which both
     * onCatchScreenClick and onMaybeLaterClick check. The title embeds the state's name and the
     * message its email.
     */
    fun showOptOutDialog() {
        stateLiveData.value = Pair(
            currentState.copy(
                alertDialog = AlertDialogContent(
                    title = getString(R.string.create_account_optout_dialog_title, currentState.name),
                    message = getString(R.string.create_account_optout_dialog_message, currentState.email),
                    positiveButtonText = getString(R.string.create_account_optout_dialog_positive_btn_label),
                    negativeButtonText = getString(R.string.create_account_optout_dialog_negative_btn_label),
                    cancelable = false,
                    id = syncNowId
                ),
                progress = Some(true)
            ),
            StateUpdateHandler
        )
    }

    /**
     * postValue allows calls off the main thread. The state is copied from currentState at call
     * time and delivered later on the main thread.
     */
    fun hideProgress() {
        stateLiveData.postValue(
            Pair(
                currentState.copy(
                    syncProgress = Some(false)
                ),
                StateUpdateHandler
            )
        )
    }

    /**
     * Tracks the event and sets only the sign-in progress flag; hideSignInProgress clears it, also
     * through postValue.
     */
    fun onSignInClick() {
        trackPaywallEvent("Paywall: Sign In")
        stateLiveData.value = Pair(
            currentState.copy(
                signInProgress = Some(true)
            ),
            StateUpdateHandler
        )
    }

    fun hideSignInProgress() {
        stateLiveData.postValue(
            Pair(
                currentState.copy(
                    signInProgress = Some(false)
                ),
                StateUpdateHandler
            )
        )
    }

    /**
     * Requires the subscription config to carry a Google client id before setting progress and
     * syncProgress; the id value itself is not stored. A missing config or id only logs and leaves
     * state unchanged.
     */
    fun onGoogleSyncClick() {
        trackPaywallEvent("Paywall: Create Account Google")
        disposables.add(subscriptionService.subscriptionConfig
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { config: Option<SubscriptionConfig> ->
                    config.flatMap { it.melvilleGoogleClientId }.let {
                        // config.flatMap yields None when either the config or its client id is
                        // absent, so both cases log the same message.
                        when (it) {
                            is Some -> {
                                stateLiveData.value = Pair(
                                    currentState.copy(
                                        progress = Some(true),
                                        syncProgress = Some(true)
                                    ),
                                    StateUpdateHandler
                                )
                            }
                            is None ->
                                LogEntriesService.log(
                                    logTag,
                                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to retrieve googleClientId",
                                    LogEntriesService.SubscriptionKeys.ERROR to "shouldn't be null"
                                )
                        }
                    }
                },
                {
                    // Stream errors are only logged; no dialog or progress change is published.
                    LogEntriesService.log(
                        logTag,
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                        LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                    )
                }
            ))
    }

    /**
     * Finishes the screen only for the sync-failed dialog's id; any other id is ignored.
     */
    fun onRetryClick(context: Context, id: Int) {
        if (id == retryId) {
            context.finishActivity()
        }
    }

    /**
     * Tracks the tap as an External Link event, then opens the URL in the in-app browser with the
     * given context.
     */
    fun openExternalLink(context: Context, url: String) {
        trackPaywallEvent("External Link")
        InAppBrowser.open(url, context)
    }

    /**
     * Routes a dialog button by the id the dialog was built with; an id outside the four does
     * nothing.
     */
    fun onCatchScreenClick(context: Context, id: Int) {
        when (id) {
            syncNowId -> {
                // Confirming the opt-out prompt tracks the event, removes the dialog and turns
                // progress off.
                trackPaywallEvent("Paywall: Catch Screen Sync Now")
                stateLiveData.value = Pair(
                    currentState.copy(alertDialog = null, progress = Some(false)),
                    StateUpdateHandler
                )
            }
            settingsId -> {
                // Thank-you dialog: opens settings, then finishes this screen.
                SettingsActivity.start(context)
                context.finishActivity()
            }
            // Clears the dialog before signing out of Google, so the failure dialog does not stay
            // on screen.
            signOutId -> {
                stateLiveData.value = Pair(
                    currentState.copy(
                        alertDialog = null,
                        progress = Some(false)
                    ),
                    StateUpdateHandler
                )
                userService.logOutGoogle()
            }
            retryId -> {
                // Retrying reruns the whole user observation, which shows progress again and
                // retries the purchase sync.
                observeUser()
            }
        }
    }

    /**
     * Turns progress off along with setting isLoading, whichever value isLoading has.
     */
    fun setLoading(isLoading: Boolean) {
        stateLiveData.value = Pair(
            currentState.copy(isLoading = isLoading, progress = Some(false)),
            StateUpdateHandler
        )
    }

    /**
     * getResult throws ApiException on a failed sign-in. A success with a null account or null ID
     * token publishes nothing, so progress keeps its current value. A present token goes to
     * signInWithProvider, which fills in its default secret.
     */
    fun handleGoogleSignIn(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            account?.idToken?.let { signInWithProvider(Provider.GOOGLE, it) }
        } catch (error: ApiException) {
            // Sign in was canceled by the user, don't show error
            val showErrorDialog = error.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED
            // Cancellations and real failures are both tracked and logged; they differ only in
            // whether the dialog appears.
            trackPaywallEvent("Paywall: Create Account error")
            if (showErrorDialog) {
                stateLiveData.value = buildCreateFailedResult()
            } else {
                stateLiveData.value = Pair(currentState.copy(progress = Some(false)), StateUpdateHandler)
            }

            LogEntriesService.log(
                logTag,
                LogEntriesService.SubscriptionKeys.EVENT to "Failure to SignIn with google",
                LogEntriesService.SubscriptionKeys.ERROR to error.toString()
            )
        }
    }

    /**
     * Always opens settings and finishes the screen; the id only decides whether the Maybe later
     * event is tracked.
     */
    fun onMaybeLaterClick(context: Context, id: Int) {
        if (id == syncNowId) {
            trackPaywallEvent("Paywall: Catch Screen Maybe later")
        }
        SettingsActivity.start(context)
        context.finishActivity()
    }

    /**
     * Clears any dialog in both branches; only syncNowId also turns progress off, and other ids
     * keep progress unchanged.
     */
    fun setSyncingState(id: Int) {
        stateLiveData.value =
            if (id == syncNowId) {
                Pair(
                    currentState.copy(
                        alertDialog = null,
                        progress = Some(false)
                    ),
                    StateUpdateHandler
                )
            } else {
                Pair(
                    currentState.copy(
                        alertDialog = null
                    ),
                    StateUpdateHandler
                )
            }
    }

    /**
     * Disposing first stops pending subscriptions from writing into stateLiveData after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Finishes only on RESULT_OK; any other result code leaves the screen open.
     */
    fun onActivityResult(context: Context, resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            context.finishActivity()
        }
    }

    /**
     * Same shape as observeUser but for a fresh sign-in: no user turns progress off, and a user
     * goes through syncPurchase with the create-failed dialog as fallback. Errors syncPurchase
     * does not absorb are logged and tracked, and they publish the same dialog.
     */
    private fun observePurchaseSync(userFlowable: Flowable<Option<User>>) {
        disposables.add(userFlowable
            .flatMap { it ->
                when (it) {
                    is None ->
                        Flowable.just<Pair<CreateAccountState, ViewAction<*>>>(
                            Pair(currentState.copy(progress = Some(false)), StateUpdateHandler)
                        )
                    is Some ->
                        syncPurchase(it.t, buildCreateFailedResult())
                }
            }
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                {
                    stateLiveData.value = it
                },
                {
                    LogEntriesService.log(
                        logTag,
                        it,
                        LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                        LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                    )
                    trackPaywallEvent("Paywall: Create Account error")
                    stateLiveData.value = buildCreateFailedResult()
                }
            ))
    }

    /**
     * Shows progress before subscribing, so it stays on through the whole sign-in and sync chain.
     * The returned Flowable is passed straight to observePurchaseSync.
     */
    private fun signInWithProvider(provider: Provider, idToken: String, secret: String = "secret") {
        stateLiveData.value = Pair(
            currentState.copy(progress = Some(true)),
            StateUpdateHandler
        )
        observePurchaseSync(socialSignInService.signIn(provider, idToken, secret))
    }

    /**
     * Chains the steps: fetch the latest Google purchase, validate it for the user, fetch digital
     * access by session id and account reference, store the updated user and return the thank-you
     * result. The inner onErrorReturn covers the digital-access step and the outer one covers the
     * fetch and validation. Both log, track an error and emit defaultActionResult in place of an
     * error.
     */
    private fun syncPurchase(
        user: User,
        defaultActionResult: Pair<CreateAccountState, ViewAction<*>>
    ): Flowable<Pair<CreateAccountState, ViewAction<*>>> {
        return mppService.getLatestGooglePurchase()
            .flatMap { purchase: GooglePurchase ->
                LogEntriesService.log(
                    logTag,
                    LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync successful",
                    LogEntriesService.SubscriptionKeys.OBJECT to """
                        sku: ${purchase.sku}, time: ${purchase.purchaseTime}, sku: ${purchase.sku}, accountReference: ${user.accountReference},
                    """.trimIndent()
                )
                // Validation is subscribed on the api scheduler, and the digital-access step
                // starts only for each value it emits.
                mppService.validateGooglePurchase(user, purchase)
                    .subscribeOn(SchedulerProvider.api())
            }
            .flatMap { billingSession ->
                mppService.getDigitalAccess(user.sessionId, user.accountReference)
                    .map { digitalAccess ->
                        val updatedUser = user.copy(digitalAccess = digitalAccess)
                        // The user is saved with digital access before the thank-you result is
                        // built, so the success dialog never precedes the stored update.
                        userService.setCurrentUser(updatedUser)
                        trackPaywallEvent("Paywall: Create Account Success")
                        buildThankYouResult()
                    }
                    .onErrorReturn {
                        LogEntriesService.log(
                            logTag,
                            it,
                            LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                            LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                        )
                        trackPaywallEvent("Paywall: Create Account error")
                        defaultActionResult
                    }
                    .subscribeOn(SchedulerProvider.api())
            }
            .onErrorReturn {
                LogEntriesService.log(
                    logTag,
                    it,
                    LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                )
                trackPaywallEvent("Paywall: Create Account error")
                defaultActionResult
            }
            .subscribeOn(SchedulerProvider.api())
    }

    /**
     * Every event is reported under the same page name, hierarchy and page type; only the event
     * string varies.
     */
    private fun trackPaywallEvent(event: String) {
        omnitureService.trackEvent(
            getApplication(),
            pageName = "Paywall",
            stackHierarchy = "Paywall: Create Account",
            pageType = "apppaywallsyncaccount",
            event = event
        )
    }

    /**
     * Zips links with the subscription config, pairing their emissions in order. An empty Option
     * makes error() throw IllegalStateException, which ends the zip in the error consumer, so
     * nothing is published.
     */
    fun loadData() {
        val linksFlowable = sectionService.getLinks()
            .map { it.getOrElse { error("About links must not be empty") } }
        val configFlowable =
            subscriptionService.subscriptionConfig.map { it.getOrElse { error("Subscription config must not be empty") } }

        // On success, a missing market name or URL becomes an empty string. Agreements pairs the
        // privacy matcher string with the privacy-policy link and the terms matcher string with
        // the terms-of-service link.
        disposables.add(Flowable.zip(linksFlowable, configFlowable, LinksConfigZipper)
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { data: Pair<Links, SubscriptionConfig> ->
                    stateLiveData.value = Pair(
                        currentState.copy(
                            marketName = data.second.marketName.getOrElse { "" },
                            marketUrl = data.second.marketUrl.getOrElse { "" },
                            agreements = listOf(
                                PhoenixApplication.instance.getString(
                                    R.string.create_account_agreement_privacy_matcher
                                ) to data.first.privacyPolicy,
                                PhoenixApplication.instance.getString(
                                    R.string.create_account_agreement_terms_of_service_matcher
                                ) to data.first.termsOfService
                            )
                        ),
                        StateUpdateHandler
                    )
                },
                {
                    // Logs failure from either source, including an empty Option, and leaves state
                    // as it was.
                    LogEntriesService.log(
                        logTag,
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve About Links or Subscription config",
                        LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                    )
                }
            ))
    }

    // ================================================================================
    // Private classes
    // ================================================================================

    private object LinksConfigZipper :
        BiFunction<Links, SubscriptionConfig, Pair<Links, SubscriptionConfig>> {
        /**
         * Pairs each zipped element with links first and config second, the order the success
         * consumer in loadData reads through data.first and data.second.
         */
        override fun apply(
            links: Links,
            subscriptionConfig: SubscriptionConfig
        ) = links to subscriptionConfig
    }
}

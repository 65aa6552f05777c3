/*
 * Drives the home screen by turning user events, ad callbacks and Rx results into HomeAction
 * values on one LiveData queue (viewState), and into dialog contents on alertDialog. Rx chains
 * fetch on the io scheduler and deliver on the ui scheduler, so most emissions use setValue on the
 * main thread. Their subscriptions are held in disposables or in the two single Disposable fields,
 * and onCleared disposes them. Errors from eEdition requests go to handleError, whose dialogs
 * carry a code that trackPaywallTap and trackPaywallDismiss read back. NetworkAvailability actions
 * start only after onAppLaunch has loaded sections, and the time tick receiver stays registered
 * until stopTimeTickUpdates.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import com.apptentive.android.sdk.Apptentive
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.gms.ads.AdListener
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.eedition.EEditionUnavailable
import com.elnoro.phoenix.ema.services.eedition.OpenUrl
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.LaunchHelper
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.StoryTracker
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.text.substringAfter
import kotlin.text.substringBefore

class HomeViewModel(
        private val sectionService: SectionService2,
        private val newsService: NewsService,
        private val omnitureService: OmnitureService,
        private val interstitialAdsService: InterstitialAdManager,
        private val eEditionService: EEditionService,
        application: Application
) : BaseViewModel(application) {

    /**
     * Set by onAppLaunch and kept apart from disposables. Each launch replaces the reference, and
     * onCleared disposes the latest one.
     */
    private var sectionsDisposable: Disposable? = null
    /**
     * Non-null only between registerTimeTickReceiver and unregisterTimeTickReceiver. The null
     * check in unregister makes a repeated stop a no-op.
     */
    private var timeTickReceiver: BroadcastReceiver? = null
    /**
     * Cached by loadAds only when a non-null Ads arrives. showInterstitial does nothing until this
     * is set.
     */
    private var ads: Ads? = null

    /**
     * Every HomeAction goes through this one LiveData. As with any LiveData, an observer sees only
     * the latest value, so an action not yet observed is replaced by the next one.
     */
    private val viewStateQueue: MutableLiveData<HomeAction> = MutableLiveData()
    val viewState: LiveData<HomeAction> get() = viewStateQueue

    /**
     * Fed by the subscription started in init. It receives false both for a failed connectivity
     * check and for a stream error.
     */
    val networkState = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    private val alertDialogQueue: MutableLiveData<AlertDialogContent> = MutableLiveData()
    val alertDialog: MutableLiveData<AlertDialogContent> get() = alertDialogQueue

    /**
     * Handed to every interstitial load so that opening an ad records the "view_ad" event.
     */
    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            onAdhesionAdOpened()
        }
    }

    /**
     * These two codes become the id of the paywall dialogs and are matched again in
     * trackPaywallTap and trackPaywallDismiss.
     */
    private val noEditionAccessCode = 1
    private val authFailedCode = 2

    private var networkDisposable: Disposable? = null

    /**
     * Starts watching the network as soon as the view model exists, independently of onAppLaunch.
     * An error ends this Rx stream, so after posting false nothing further is posted here.
     */
    init {
        networkDisposable =
                observeNetworkState()
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.ui())
                        .subscribe({ hasNetwork ->
                            networkState.postValue(hasNetwork)
                        }, { error ->
                            networkState.postValue(false)
                            LogEntriesService.logError(
                                    getLogTag(),
                                    "Failed to Get Network.",
                                    error.message ?: "Check internet connectivity error"
                            )
                        })
    }

    fun loadInterstitial(ads: Ads?, sectionName: String) =
            interstitialAdsService.loadInterstitial(ads, getApplication(), false, sectionName, adListener)

    /**
     * Emitted when no eEdition is available, so the view can return to its normal state.
     */
    private fun emitSettled() = viewStateQueue.setValue(Start)

    fun onAdhesionAdFailed() = viewStateQueue.setValue(Reload)

    fun onAdhesionAdLoaded() = viewStateQueue.setValue(Expand)

    fun onAdhesionAdOpened() {
        Apptentive.engage(getApplication<Application>(), "view_ad")
    }

    fun hideErrorDisplay() = viewStateQueue.setValue(Back)

    fun retryLoading() = viewStateQueue.setValue(Dismiss)

    /**
     * After sign-in, the eEdition is fetched again. OpenUrl is opened with isPopupReaderOn left
     * null, so only its avrUrl is used; failures go to handleError.
     */
    fun onSignInCompleted() {
        disposables.add(
            eEditionService.getEEdition()
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.ui())
                    .subscribe({ action ->
                        when (action) {
                            is OpenUrl -> openEditionUrl(action.avrUrl, action.url)
                            is EEditionUnavailable -> emitSettled()
                        }
                    }, { handleError(it) })
        )
    }

    fun emitHome() = viewStateQueue.setValue(Collapse)

    /**
     * The settings page view is tracked before Resume is emitted.
     */
    fun openSettings() {
        omnitureService.trackState("sectfront",
                getApplication(), "Settings", "Settings", OmnitureService.PageLevel.Section,
                "appsettings", extraParams = mapOf("appnav" to "Navigation"))
        viewStateQueue.setValue(Resume)
    }

    fun closeSideMenuAndChangePagerState() = viewStateQueue.setValue(Pause)

    fun stopTimeTickUpdates() {
        unregisterTimeTickReceiver()
    }

    fun startTimeTickUpdates() {
        registerTimeTickReceiver()
    }

    fun closeSideMenu() = viewStateQueue.setValue(Retry)

    /**
     * Nothing is tracked for a null story. A null sectionName becomes the text "null" through
     * toString before it reaches Omniture.
     */
    fun trackStoryOpen(news: News?, sectionName: String?, appNav: String, contentSource: String) {
        if (news != null) {
            val application = getApplication<Application>()
            omnitureService.trackStory(application, news, sectionName.toString(), appNav, contentSource,
                    AndroidCommons.getDeviceType(application))
            StoryTracker.track(news, application)
        }
    }

    /**
     * Once disposables is disposed, any later add to it disposes the new subscription at once.
     */
    override fun onCleared() {
        super.onCleared()
        networkDisposable?.dispose()
        sectionsDisposable?.dispose()
        disposables.dispose()
    }

    /**
     * Results are delivered on the ui scheduler so that setValue runs on the main thread. A
     * non-null Ads is cached for showInterstitial before ShowAds is emitted.
     */
    fun loadAds(currentSectionName: String) {
        disposables.add(getAds()
                .observeOn(RxSchedulers.ui())
                .subscribe({ ads ->
                    if (ads != null) {
                        this.ads = ads
                        viewStateQueue.setValue(ShowAds(ads, currentSectionName))
                    } else {
                        LogEntriesService.logError(getLogTag(), "Failed to Get Network.",
                                "Error loading Ad: Data Came Back Null")
                    }
                }, { error ->
                    LogEntriesService.logError(getLogTag(), "Failed to Get Network.",
                            "Error loading Adhesion or Interstitial Ad: $error")
                }))
    }

    /**
     * Uses postValue, so the URL action is queued for the main thread. A failure is only logged
     * and emits no action.
     */
    fun openCustomerService() {
        disposables.add(
            eEditionService.getCustomerServiceUrl()
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.ui())
                    .subscribe({ url ->
                        viewStateQueue.postValue(OpenUrlInApp(url))
                    }, { error ->
                        LogEntriesService.logError(getLogTag(),
                                "Customer Service Url not found error in eEdition", error.message ?: "")
                    })
        )
    }

    /**
     * The interstitial manager is told about the viewed story only once loadAds has cached ads.
     */
    fun showInterstitial(sectionName: String) {
        if (ads != null) {
            interstitialAdsService.onStoryViewed(sectionName, 7)
        }
    }

    /**
     * For a URL ending in "article12345.html", storyId is "12345". If either delimiter is missing,
     * Kotlin's substring helpers keep the whole string for that step.
     */
    fun loadStory(storyUrl: String) {
        // The story id sits between "article" and ".html" in the story url
        val storyId = storyUrl.substringAfter("article").substringBefore(".html")
        // take(1) makes only the first home section name drive the story request. Errors go to
        // ErrorLogger and emit no action.
        disposables.add(
            sectionService.getHomeSectionName()
                    .take(1).flatMap { homeSectionName: String -> newsService.getStory(storyId, homeSectionName) }
                    .observeOn(RxSchedulers.ui())
                    .subscribe({ news ->
                        viewStateQueue.setValue(OpenDeeplinkNews(news))
                    }, ErrorLogger)
        )
    }

    /**
     * Both known codes record the tap and then open customer service. Any other code does nothing.
     */
    fun trackPaywallTap(context: Context, code: Int) = when (code) {
        noEditionAccessCode -> {
            trackPaywallSignIn("Paywall: No eEdition Access Customer Service")
            openCustomerService()
        }
        authFailedCode -> {
            trackPaywallSignIn("Paywall: eEdition Auth Failed Customer Service")
            openCustomerService()
        }
        else -> { }
    }

    /**
     * combineLatest emits again whenever either source emits after both have produced a value, so
     * one call can open the edition more than once.
     */
    fun openEEdition(eEditionUrl: String, sectionName: CharSequence?, pageLevel: OmnitureService.PageLevel) {
        disposables.add(
            io.reactivex.Flowable.combineLatest(eEditionService.getEEdition(), sectionService.getPrintEdition(),
                    EditionOptionsPairCombiner)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.ui())
                    .subscribe({ pair ->
                        if (pair.second.second) {
                            // With the popup reader on, only the print edition URL is used, so
                            // avrUrl and url are passed empty.
                            trackEEditionOpen("", sectionName, pageLevel, "", pair.second.second, pair.second.first)
                        } else {
                            val edition = pair.first
                            when (edition) {
                                is OpenUrl -> trackEEditionOpen(edition.avrUrl, sectionName, pageLevel, edition.url,
                                        pair.second.second, pair.second.first)
                                is EEditionUnavailable -> emitSettled()
                            }
                        }
                    }, { handleError(it) })
        )
    }

    /**
     * The edition is opened first; also then records the page with the formatted section name.
     */
    private fun trackEEditionOpen(avrUrl: String, sectionName: CharSequence?, pageLevel: OmnitureService.PageLevel,
                                  url: String, isPopupReaderOn: Boolean?, printEditionUrl: String) =
            openEditionUrl(avrUrl, url, isPopupReaderOn, printEditionUrl)
                    .also {
                        omnitureService.trackPage(
                                getApplication(), SectionNameFormatter.format(sectionName.toString()),
                                pageLevel = pageLevel, appNav = "appeedition", appLoad = "E-Edition Open")
                    }

    /**
     * A true flag opens printEditionUrl in the app. With null or false, a non-blank avrUrl is
     * opened and a blank one posts nothing. postValue makes this usable off the main thread.
     */
    private fun openEditionUrl(avrUrl: String, url: String, isPopupReaderOn: Boolean? = null, printEditionUrl: String = "") =
            Apptentive.engage(getApplication<Application>(), "view_print_edition").run {
                when (isPopupReaderOn) {
                    true -> viewStateQueue.postValue(OpenUrlInApp(printEditionUrl))
                    else -> {
                        when {
                            // The in-app view opens the formatted avrUrl.
                            avrUrl.isNotBlank() -> {
                                viewStateQueue.postValue(OpenUrlInApp(SectionNameFormatter.format(avrUrl)))
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

    /**
     * A null or blank section is ignored, and nothing is tracked for it.
     */
    fun moveToSection(section: String?) {
        when {
            section.isNullOrBlank() -> { }
            else -> {
                Apptentive.engage(getApplication<Application>(), "view_more_stories")
                viewStateQueue.setValue(MoveToSection(section))
            }
        }
    }

    /**
     * Emits Pause, the same action as closeSideMenuAndChangePagerState, after tracking.
     */
    fun trackStoryOpenAndCloseSideMenu(news: News?, sectionName: String, navigation: String, source: String) {
        trackStoryOpen(news, sectionName, navigation, source)
        viewStateQueue.setValue(Pause)
    }

    /**
     * The share is tracked first, and then the intent is handed to the view through OpenShare.
     */
    fun trackShareIntent(
            intent: Intent,
            currentSectionTitle: String,
            storyTitle: String,
            pageLevel: OmnitureService.PageLevel,
            appName: String,
            params: HashMap<String, String>
    ) {
        omnitureService.trackPage(getApplication(), SectionNameFormatter.format(currentSectionTitle),
                storyTitle, pageLevel, "appshare", appName, params)
        viewStateQueue.setValue(OpenShare(intent))
    }

    fun trackSectionView(appSection: String, appNav: OmnitureService.AppNav) =
            omnitureService.trackState(
                    "sectfront", getApplication(), SectionNameFormatter.format(appSection),
                    appSection, AndroidCommons.getPageLevel(appSection),
                    extraParams = mapOf("stateName" to "sectfront", "appnav" to appNav.toString())
            )

    /**
     * Only a present pair of push identifiers is tracked; an empty Option does nothing.
     */
    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        pushIdentifiers.map { NeolaneUtils.trackOpening(it) }
    }

    fun getAds() = sectionService.getAds()

    /**
     * If AndroidCommons is not initialized, only Close is emitted. Otherwise, the first zipped
     * pair of the more-options section and print edition options produces CreateView with the
     * print edition URL. After that, LaunchHelper is told and network actions begin. The
     * "app_launch" event is engaged at once, without waiting for sections. A failure is only
     * logged, so no CreateView and no network actions follow.
     */
    fun onAppLaunch(context: Context) {
        if (AndroidCommons.isInitialized())
            with(context) {
                sectionsDisposable = sectionService
                        .getMoreOptionsSection()
                        .zipWith(sectionService.getPrintEdition(), SectionsPairCombiner)
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.ui())
                        .take(1L)
                        .subscribe({
                            viewStateQueue.setValue(CreateView(it.first, it.second.first))

                            LaunchHelper.onSectionsLoaded(context)
                            subscribeNetworkState()
                        }, { _ ->
                            LogEntriesService.logError(this@HomeViewModel.getLogTag(),
                                    "Failure to Retrieve Sections.", "Error getting the More Section config ")
                        })

                Apptentive.engage(getApplication<Application>(), "app_launch")
            }
        else viewStateQueue.setValue(Close)
    }

    /**
     * Only records the dismissal; unlike trackPaywallTap, it opens nothing.
     */
    fun trackPaywallDismiss(context: Context, code: Int) = when (code) {
        noEditionAccessCode -> trackPaywallSignIn("Paywall: No eEdition Access Dismiss")
        authFailedCode -> trackPaywallSignIn("Paywall: eEdition Auth Failed Dismiss")
        else -> { }
    }

    fun showLoader(show: Boolean) = viewStateQueue.setValue(ShowLoader(show))

    /**
     * Only the two entitlement and JWT exceptions show a dialog. Every other error, including
     * null, is just logged, with an empty message when none exists.
     */
    fun handleError(e: Throwable?) {
        if (e is MppException.NoEEditionEntitlementForUserException) {
            showInvalidEntitlementDialog()
            LogEntriesService.logError(getLogTag(), "Invalid Entitlements for eEdition", e.message ?: "")
        } else if (e is MppException.ErrorGeneratingJWTException) {
            showAuthFailedDialog()
            LogEntriesService.logError(getLogTag(), "Error Generating JWT for eEdition", e.message ?: "")
        } else {
            LogEntriesService.logError(getLogTag(), "Unknown error in eEdition", e?.message ?: "")
        }
    }

    /**
     * The loader is hidden before the dialog is queued. responseCode lets the dialog's buttons
     * route back to trackPaywallTap or trackPaywallDismiss.
     */
    private fun showInvalidEntitlementDialog() {
        with(viewStateQueue) {
            setValue(ShowLoader(false))
            alertDialogQueue.setValue(AlertDialogContent(
                    title = getString(R.string.edition_invalid_entitlement_dialog_title),
                    message = getString(R.string.edition_invalid_entitlement_dialog_msg),
                    positiveButtonText = getString(R.string.edition_invalid_entitlement_dialog_contact_customer_support),
                    negativeButtonText = getString(R.string.edition_invalid_entitlement_dialog_dismiss),
                    id = noEditionAccessCode
            ))
        }
    }

    /**
     * Same layout as the entitlement dialog, but carries authFailedCode, so its buttons lead to
     * the auth-failed branches of the paywall tracking.
     */
    private fun showAuthFailedDialog() {
        with(viewStateQueue) {
            setValue(ShowLoader(false))
            alertDialogQueue.setValue(
                    AlertDialogContent(
                            title = getString(R.string.edition_auth_failed_dialog_title),
                            message = getString(R.string.edition_auth_failed_dialog_msg),
                            positiveButtonText = getString(R.string.edition_auth_failed_dialog_contact_customer_support),
                            negativeButtonText = getString(R.string.edition_auth_failed_dialog_dismiss),
                            id = authFailedCode
                    ))
        }
    }

    /**
     * The receiver is unregistered from the application context it was registered on, then
     * cleared.
     */
    private fun unregisterTimeTickReceiver() {
        timeTickReceiver?.let {
            (getApplication<Application>() as PhoenixApplication).unregisterReceiver(it)
            timeTickReceiver = null
        }
    }

    /**
     * The page name is fixed, and the caller's text is sent as appLoad.
     */
    private fun trackPaywallSignIn(appNav: String) {
        omnitureService.trackPage(
                getApplication(),
                "Paywall",
                "Paywall: Sign In",
                appLoad = appNav
        )
    }

    /**
     * Each call adds another subscription. Because onAppLaunch takes one result, this runs once
     * per successful launch.
     */
    private fun subscribeNetworkState() {
        disposables.add(
                observeNetworkState()
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.ui())
                        .subscribe({ hasNetwork ->
                            viewStateQueue.setValue(NetworkAvailability(hasNetwork))
                        }, { error ->
                            viewStateQueue.setValue(NetworkAvailability(false))
                            LogEntriesService.logError(getLogTag(), "Failed to Get Network.", error.message ?: "Check internet connectivity error")
                        }))
    }

    /**
     * Each subscriber gets its own chain, so the init subscription and subscribeNetworkState each
     * trigger a separate server check when the state is CONNECTED.
     */
    private fun observeNetworkState(): Observable<Boolean> = ReactiveNetwork
                                        .observeNetworkConnectivity(getApplication<Application>())
                                        .flatMapSingle(ConnectivityMapper)

    /**
     * ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
     * runtime. It is registered on the application, so it outlives any screen until
     * stopTimeTickUpdates is called.
     */
    private fun registerTimeTickReceiver() {
        // A receiver registered without a handler runs onReceive on the main thread, which allows
        // setValue. Other actions are ignored.
        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_TIME_TICK -> viewStateQueue.setValue(Refresh)
                }
            }
        }

        (getApplication<Application>() as PhoenixApplication).registerReceiver(
                timeTickReceiver,
                IntentFilter(Intent.ACTION_TIME_TICK)
        )
    }
}

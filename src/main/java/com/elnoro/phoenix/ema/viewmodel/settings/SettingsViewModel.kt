/*
 * Loads the settings screen's data at creation: the config's links, and the current user through
 * loadUser. Each load takes the first value of its stream on the API scheduler and delivers it on
 * the UI thread. A failed links load shows an empty Links, and a failed user load shows None.
 * signOut sets None at once without waiting for a stream, and onCleared disposes every pending
 * load.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.gen.rxbilling.client.RxBilling
import io.reactivex.disposables.CompositeDisposable

/**
 * The settings screen: the signed-in user (None when signed out) and the about links of the config.
 */
class SettingsViewModel(
    private val settingsStore: SettingsStore,
    private val authService: AuthService,
    private val sectionService: SectionService2,
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionService2,
    private val rxBilling: RxBilling,
    application: Application
) : BaseViewModel(application) {

    private val userLiveData = MutableLiveData<Option<User>>()
    private val linksLiveData = MutableLiveData<Links>()
    private val disposables = CompositeDisposable()

    val user: LiveData<Option<User>>
        get() = userLiveData

    val links: LiveData<Links>
        get() = linksLiveData

    init {
        loadUser()
        disposables.add(sectionService.getLinks()
            .firstElement()
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ links -> linksLiveData.value = links.getOrElse { Links() } }, { linksLiveData.value = Links() }))
    }

    /**
     * Can be called again to refresh the user; each call adds a subscription that onCleared
     * disposes with the rest.
     */
    fun loadUser() {
        disposables.add(authService.currentUser
            .firstElement()
            .subscribeOn(SchedulerProvider.api())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ userLiveData.value = it }, { userLiveData.value = None }))
    }

    fun signOut() {
        authService.logOutUser()
        // Set right away, so the screen shows signed out without another load.
        userLiveData.value = None
    }

    fun openLink(context: Context, url: String) {
        // An empty URL opens nothing.
        if (url.isNotEmpty()) InAppBrowser.open(url, context)
    }

    override fun onCleared() {
        // dispose, unlike clear, also disposes any subscription added afterwards at once.
        disposables.dispose()
        super.onCleared()
    }
}

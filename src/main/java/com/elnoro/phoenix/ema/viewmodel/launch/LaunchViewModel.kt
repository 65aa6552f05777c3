package com.elnoro.phoenix.ema.viewmodel.launch

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.ArticleCache
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The launch screen: loads the sections of the server config (fetched, else the stored one), fills the app's
 * section map and home name, refreshes the subscriber state and tracks the launch.
 */
class LaunchViewModel(
    private val sectionService: SectionService2,
    private val subscriptionService: SubscriptionService2,
    private val articleCache: ArticleCache,
    private val omnitureService: OmnitureService,
    application: Application
) : BaseViewModel(application) {

    /** true once the sections are loaded; false when there is neither a fetched nor a stored config. */
    val sectionsLoaded = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    fun loadSections() {
        disposables.add(sectionService.getSectionsCacheFirst(false)
                .firstElement()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
                .subscribe({ sections ->
                    sectionsLoaded.value = sections.fold({ false }, { fillSections(it); true })
                }, {
                    sectionsLoaded.value = false
                }, {
                    sectionsLoaded.value = false
                }))
    }

    private fun fillSections(sections: List<Section>) {
        PhoenixApplication.sections.clear()
        sections.forEach { PhoenixApplication.sections[it.name.orEmpty()] = it }
        // The home section (the multisection) comes first
        PhoenixApplication.homeSectionName = sections.first().name.orEmpty()
        disposables.add(articleCache.validateSubscription(getApplication()))
        trackLaunch()
    }

    /** The Omniture settings of the config are written for the analytics library before the launch is tracked. */
    private fun trackLaunch() {
        disposables.add(sectionService.getOmniture()
                .firstElement()
                .subscribe({
                    omnitureService.trackEvent(getApplication(), "Launch", "Launch",
                            OmnitureService.PageLevel.Home, "launch", "App Launch")
                }, { }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}

/*
 * Loads the home section once, then asks NewsService for its sections and publishes the result on
 * sectionStateLiveData. Both update paths share fetchHomeSection, which keeps its cache in the
 * mutable homeSection of the single state object. Each result is published as a copy of that state
 * with section set to a success or a failure, so each copy carries the cached home section.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import android.app.Application

import androidx.lifecycle.MutableLiveData

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import arrow.core.toOption

import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class HomeSectionViewModel(
    private val newsService: NewsService,
    sectionService: SectionService2,
    application: Application
) : SectionViewModel<HomeSectionState>(application, sectionService) {
    private val state: HomeSectionState = HomeSectionState(Option.empty())
    private val disposables = CompositeDisposable()

    val sectionStateLiveData = MutableLiveData<HomeSectionState>()
    /**
     * Returns null until the first emission from fetchHomeSection has been cached.
     */
    fun getHomeSection(): HomeSection? = state.homeSection.orNull()

    override fun onCleared() {
        // Disposing stops pending subscriptions so they no longer write to sectionStateLiveData after
        // clearing.
        disposables.dispose()
        super.onCleared()
    }

    fun updateHomeSections() {
        // doOnNext in fetchHomeSection runs before flatMap, so state already holds the home
        // section when the copy below is made. A null result becomes None through toOption, and an
        // error ends this subscription.
        disposables.add(fetchHomeSection()
            .flatMap { newsService.getHomeSections(it) }
            .observeOn(RxSchedulers.ui())
            .subscribe(
                { section ->
                    sectionStateLiveData.value = state.copy(section = Try.Success(section.toOption()))
                },
                { error ->
                    sectionStateLiveData.value = state.copy(section = Try.Failure(error))
                }
            ))
    }

    fun refreshSections() {
        // Same as updateHomeSections, but forces a reload of the sections. The cached home section is
        // still reused.
        disposables.add(fetchHomeSection()
            .flatMap { newsService.preloadHomeSections(it) }
            .observeOn(RxSchedulers.ui())
            .subscribe(
                { section ->
                    sectionStateLiveData.value = state.copy(section = Try.Success(section.toOption()))
                },
                { error ->
                    sectionStateLiveData.value = state.copy(section = Try.Failure(error))
                }
            ))
    }

    // Loads the home section once and caches it in the state; later calls reuse the cached one.
    private fun fetchHomeSection(): Flowable<HomeSection> {
        // Example: the first call finds None, subscribes to getHomeSection and caches each value
        // it emits. Later calls get Flowable.just of the cached section and make no service call.
        // Two calls made before the first emission both go to the service.
        return when (val current = state.homeSection) {
            is None -> {
                sectionService.getHomeSection().doOnNext { state.homeSection = Option.just(it) }
            }
            is Some<HomeSection> -> Flowable.just(current.t)
        }
    }

    /**
     * This is always the same object. Its section keeps the default, because results go only into
     * copies.
     */
    override val sectionState: HomeSectionState get() = state
}

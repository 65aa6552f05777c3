/*
 * Loads one section through NewsService and publishes each result on liveData as a copy of a
 * default RegularSectionState. The three loaders differ only in the service call they use and in
 * how they handle errors. refreshSectionContent and updateSectionContent report the first error,
 * while fetchSectionWithRetry keeps resubscribing. All subscriptions go into one
 * CompositeDisposable, which onCleared disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import android.app.Application

import androidx.lifecycle.MutableLiveData

import arrow.core.Try
import arrow.core.toOption

import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2

import io.reactivex.disposables.CompositeDisposable

class RegularSectionViewModel(
    private val newsService: NewsService,
    sectionService: SectionService2,
    application: Application
) : SectionViewModel<RegularSectionState>(application, sectionService) {
    private val state = RegularSectionState()
    private val disposables = CompositeDisposable()

    override val sectionState: RegularSectionState
        get() = state

    /**
     * Typed as the base SectionState, though only RegularSectionState copies are posted here.
     */
    val liveData = MutableLiveData<SectionState>()

    /**
     * There is no retry here; an error posts a failure and ends the subscription.
     */
    fun refreshSectionContent(id: String, name: String, url: String) {
        disposables.add(
            newsService.getSection(id, name, url)
                .subscribe(
                    {
                        // Each result is a fresh copy. state keeps its default, which is what
                        // sectionState returns.
                        liveData.value = state.copy(section = Try.Success(it.toOption()))
                    },
                    {
                        liveData.value = state.copy(section = Try.Failure(it))
                    }
                )
        )
    }

    /**
     * RetryDelayTransformer answers every error with a ten-second timer and then resubscribes. For
     * example, an error at 0 s retries at 10 s, and another error retries at 20 s, with no limit.
     */
    fun fetchSectionWithRetry(id: String, name: String, url: String) {
        disposables.add(
            newsService.getSection(id, name, url)
                    .retryWhen(RetryDelayTransformer)
                .subscribe(
                        {
                        liveData.value = state.copy(section = Try.Success(it.toOption()))
                    },
                    {
                        // This runs only if the retry handler itself fails, since ordinary errors
                        // are turned into retries.
                        liveData.value = state.copy(section = Try.Failure(it))
                    }
                )
        )
    }

    /**
     * Uses reloadSection instead of getSection and has no retry, so one error reports a
     * failure.
     */
    fun updateSectionContent(id: String, name: String, url: String) {
        disposables.add(
                newsService.reloadSection(id, name, url)
                        .subscribe(
                                {
                                    liveData.value = state.copy(section = Try.Success(it.toOption()))
                                },
                                {
                                    liveData.value = state.copy(section = Try.Failure(it))
                                }
                        )
        )
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}

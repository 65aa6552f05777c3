/*
 * Turns the e-edition result and the print-edition settings into screen states on one LiveData.
 * fetchEEdition combines the latest e-edition result with the print-edition (url, in-app flag)
 * pair. openEEdition or resetEEditionState then posts the outcome, and a stream error becomes
 * HandleEEditionError. fetchMoreOptions separately posts EEditionMoreOptions, which wraps the
 * more-options result as a success or failure. All subscriptions share one CompositeDisposable,
 * which onCleared disposes before calling the superclass.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import arrow.core.Try

import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.eedition.EEditionUnavailable
import com.elnoro.phoenix.ema.services.eedition.OpenUrl
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

class EEditionViewModel(
    sectionService: SectionService2,
    private val eEditionService: EEditionService,
    application: Application
) :
    SectionViewModel<MoreOptionsSectionState>(application, sectionService) {

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Never replaced. fetchMoreOptions posts to _eEditionState, so sectionState always returns
     * this default.
     */
    private val state: MoreOptionsSectionState = MoreOptionsSectionState()

    private val _eEditionState = MutableLiveData<EEditionState>()

    fun getEEditionState(): LiveData<EEditionState> = _eEditionState

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    private fun resetEEditionState() {
        _eEditionState.postValue(ResetEEditionState)
    }

    fun fetchEEdition () {

        // combineLatest waits until both sources have emitted, then emits again whenever either
        // one does, so one call can post several states. Each call adds another subscription.
        // After an error the stream ends, and nothing more is posted until fetchEEdition runs
        // again.
        disposables.add(
            Flowable.combineLatest(
                eEditionService.getEEdition(),
                sectionService.getPrintEdition(),
                EEditionOptionsCombiner
            )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe({
                    // second.second is the open-in-app flag. When it is set, the e-edition result
                    // is ignored and the configured print-edition url opens.
                    if (it.second.second) {
                        openEEdition(shouldOpenInApp = it.second.second, printEditionUrl = it.second.first)
                    } else {
                        // This branch is reached only with the flag false, so openEEdition skips
                        // its in-app branch and decides on url alone. Any EEdition other than
                        // these two cases leaves the state unchanged.
                        when (val eEdition = it.first) {
                            is OpenUrl -> openEEdition(
                                eEdition.url,
                                eEdition.title,
                                it.second.second,
                                it.second.first
                            )
                            is EEditionUnavailable -> resetEEditionState()
                        }
                    }
                },
                    {
                        _eEditionState.postValue(HandleEEditionError(it))
                    })
        )
    }

    private fun openEEdition(
        url: String = "",
        title: String = "",
        shouldOpenInApp: Boolean? = null,
        printEditionUrl: String = ""
    ) {
        // The event is logged on every call, even when neither branch below posts a state, for
        // example with a blank url and the flag off.
        Apptentive.engage(getApplication(), "view_print_edition")
        when {
            // setValue must run on the main thread; fetchEEdition's subscriber gets there through
            // observeOn(mainThread).
            shouldOpenInApp == true -> _eEditionState.value = OpenUrlInApp(printEditionUrl)

            url.isNotBlank() -> {
                _eEditionState.value = OpenUrlInApp(SectionNameFormatter.format(url))
            }
        }
    }

    override val sectionState: MoreOptionsSectionState get() = state

    fun fetchMoreOptions () {
        disposables.add(sectionService.getMoreOptions()
            .subscribe({
                _eEditionState.value = EEditionMoreOptions(Try.Success(it))
            }, {
                _eEditionState.value = EEditionMoreOptions(Try.Failure(it))
            })
        )
    }
}

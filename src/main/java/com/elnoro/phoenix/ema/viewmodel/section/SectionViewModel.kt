/*
 * Base for the section view models. It exposes the service's ads and market timezone, and each
 * subclass supplies sectionState.
 */
package com.elnoro.phoenix.ema.viewmodel.section

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone

import io.reactivex.Flowable

/**
 * Base for section screens. T is the state type of sectionState.
 */
abstract class SectionViewModel<T : SectionState>(application: Application, val sectionService: SectionService2) :
    BaseViewModel(application) {

    /**
     * getAds is called on every read; nothing is cached here.
     */
    val sectionAds: Flowable<Ads>
        get() = sectionService.getAds()

    /**
     * Each read wraps the timezone current at that moment in a new LiveData, holding null when it
     * is absent. Later changes do not reach a LiveData already returned.
     */
    val marketTimezone: LiveData<MarketTimezone>
        get() = MutableLiveData(sectionService.getMarketTimezone().orNull())

    abstract val sectionState: T
}

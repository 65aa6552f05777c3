package com.elnoro.phoenix.ema.viewmodel.section

import android.app.Application

import arrow.core.Option

import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone

import io.reactivex.Flowable

/**
 * Base for section screens. T is the state type that getSectionState() returns.
 */
abstract class SectionViewModel<T : SectionState>(application: Application, val sectionService: SectionService2) :
    BaseViewModel(application) {

    /**
     * A getter with no backing field, so each read calls getAds() again.
     */
    val sectionAds: Flowable<Ads>
        get() = sectionService.getAds()

    fun getMarketTimezone(): Option<MarketTimezone> = sectionService.getMarketTimezone()

    abstract fun getSectionState(): T
}

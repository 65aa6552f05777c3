/*
 * Exposes parts of the server config, mostly as Flowables. Optional blocks come wrapped in Option,
 * so an absent block is None rather than null.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable

/**
 * The sections and single values of the server config; [SectionService] is its implementation.
 */
interface SectionService2 {
    fun getMoreOptions(): Flowable<Option<List<MoreOptionsItem>>>
    fun getHomeSectionName(): Flowable<String>
    fun getMoreOptionsSection(): Flowable<Option<MoreOptionsSection>>
    /**
     * The only member that is not a Flowable: the timezone comes back at once, None when absent.
     */
    fun getMarketTimezone(): Option<MarketTimezone>
    fun getLinks(): Flowable<Option<Links>>
    /**
     * Pairs the print edition URL with a flag; EEditionService reads only the URL and treats an
     * empty one as no print edition configured.
     */
    fun getPrintEdition(): Flowable<Pair<String, Boolean>>
    fun getServerConfigFromLocal(): Flowable<ServerConfigResponse>
    fun getAds(): Flowable<Ads>
    fun getHomeSection(): Flowable<HomeSection>
    fun getOmniture(): Flowable<Omniture>
    fun getSectionsCacheFirst(fromCacheFirst: Boolean): Flowable<Option<List<Section>>>
}

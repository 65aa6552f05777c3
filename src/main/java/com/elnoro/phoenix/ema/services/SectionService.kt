/*
 * Serves pieces of the server configuration to the app as RxJava streams. Every stream starts with
 * the config stored in the database, and some getters follow it with a network fetch that is saved
 * before it is emitted, so later local loads see the newer config. Small mapper objects each turn
 * a ServerConfigResponse into one value. The private builders turn its sections info into a home
 * section, regular sections and an optional More Options entry. getOmniture also writes the Adobe
 * Mobile configuration file as a side effect of each config it emits.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Option
import com.adobe.mobile.Config
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsInfo
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.omniture.model.OmnitureModel
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The three repositories are injected lazily through Koin, so they are resolved on first use
 * rather than at construction. The class keeps no other state between calls.
 */
class SectionService : KoinComponent, SectionService2 {
    private val serverConfigApiRepository: IServerConfigApiRepository by inject()
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery by inject()
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand by inject()

    /**
     * Each response is saved before it is passed downstream, so a subscriber sees a fetched config
     * only after it is stored. An exception thrown by save ends the stream with that error.
     */
    private fun fetchAndSaveServerConfig(): Flowable<ServerConfigResponse> = serverConfigApiRepository.fetch()
        .doOnNext { serverConfigResponse ->
            serverConfigDatabaseRepositoryCommand.save(serverConfigResponse)
        }

    /**
     * Only the stored config is read and no fetch is made, so the result is whatever the last save
     * left in the database.
     */
    override fun getMoreOptions(): Flowable<Option<List<MoreOptionsItem>>> {
        return getServerConfigFromLocal()
                .map(MoreOptionsMapper)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.ui())
    }

    /**
     * Emits the stored name first and the fetched name after it, because concatWith subscribes to
     * the fetch only once the local load completes. A fetch error is not caught here, so offline
     * subscribers get the stored name followed by an error. cache() shares one run among the
     * subscribers of the returned Flowable, but each call builds a new one.
     */
    override fun getHomeSectionName(): Flowable<String> {
        return getServerConfigFromLocal()
                .subscribeOn(RxSchedulers.io())
                .concatWith(fetchAndSaveServerConfig())
                .observeOn(RxSchedulers.computation())
                .map(HomeSectionNameMapper)
                .cache()
    }

    override fun getMoreOptionsSection(): Flowable<Option<MoreOptionsSection>> {
        // Offline the failed fetch ends the stream after the stored config instead of failing it, which would beat
        // the stored value through Home's zip with the print edition.
        return getServerConfigFromLocal()
                .subscribeOn(RxSchedulers.io())
                .concatWith(fetchAndSaveServerConfig().onErrorResumeNext(Flowable.empty()))
                .observeOn(RxSchedulers.computation())
                .map(MoreOptionsSectionMapper)
                .cache()
    }

    /**
     * Blocks the calling thread until the first stored config has been loaded on the io scheduler
     * and mapped. If the load completes without emitting, blockingFirst throws.
     */
    override fun getMarketTimezone(): Option<MarketTimezone> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(MarketTimezoneMapper)
            .cache()
            .blockingFirst()
    }


    override fun getLinks(): Flowable<Option<Links>> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(LinksMapper)
            .cache()
    }

    override fun getPrintEdition(): Flowable<Pair<String, Boolean>> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(PrintEditionMapper)
            .cache()
    }

    /**
     * Every getter in this class starts from this load; how many configs it emits and when it
     * completes is decided by the query repository.
     */
    override fun getServerConfigFromLocal(): Flowable<ServerConfigResponse> =
        serverConfigDatabaseRepositoryQuery.load()

    /**
     * As in getHomeSectionName, the fetch has no error fallback, so offline subscribers receive
     * the stored Ads and then an error.
     */
    override fun getAds(): Flowable<Ads> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig())
            .observeOn(RxSchedulers.computation())
            .map(AdsMapper)
            .cache()
    }

    /**
     * There is no observeOn here, so each home section is built on the thread that delivers its
     * config rather than on the computation scheduler.
     */
    override fun getHomeSection(): Flowable<HomeSection> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig().onErrorResumeNext(Flowable.empty()))
            .map {
                // buildHomeSection is declared to return Section, so the cast is needed for
                // Flowable<HomeSection>. It always constructs a HomeSection, so the cast holds.
                buildHomeSection(it, buildSections(it)) as HomeSection
            }
    }

    override fun getOmniture(): Flowable<Omniture> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map {
                // The config file is rewritten for every emitted config, before the Omniture
                // settings (empty ones when the config has none) are passed on.
                saveOmnitureConfig(it)
                it.analytics?.omniture ?: Omniture()
            }
            .cache()
    }

    /**
     * With fromCacheFirst true, the stored config comes first and a fetch error follows it as an
     * error. With false, the stored config is read only once the fetch has failed.
     */
    override fun getSectionsCacheFirst(fromCacheFirst: Boolean): Flowable<Option<List<Section>>> {
        val source = if (fromCacheFirst) {
            Flowable.concat(
                getServerConfigFromLocal(),
                fetchAndSaveServerConfig()
            )
        } else {
            // fetch and save first, fall back to the locally stored config on error
            fetchAndSaveServerConfig()
                .onErrorResumeNext { _: Throwable -> getServerConfigFromLocal() }
        }
        // distinct() drops any list equal to one already emitted, so a fetched config that matches
        // the stored one produces no second emission. This depends on the equals of the Section
        // types.
        return source
            .map {
                // The list is home, then every configured section, then More Options when enabled:
                // two sections plus an enabled More Options give four entries. buildSections runs
                // twice, so home's apiList holds different RegularSection instances from those in
                // the list.
                val homeSection = buildHomeSection(it, buildSections(it))
                val moreOptions = moreOptionsSections(it.sectionsInfo, it.dataSource)
                Option.fromNullable(listOf(homeSection) + buildSections(it) + moreOptions)
            }
            .distinct()
    }

    object MoreOptionsMapper : Function<ServerConfigResponse, Option<List<MoreOptionsItem>>> {
        override fun apply(config: ServerConfigResponse): Option<List<MoreOptionsItem>> {
            return Option.fromNullable(config.moreOptions)
        }
    }

    object HomeSectionNameMapper : Function<ServerConfigResponse, String> {
        override fun apply(config: ServerConfigResponse): String {
            // Uses the same "Home" fallback as buildHomeSection, so the name and the home section
            // agree when multisection or its name is missing.
            return config.sectionsInfo?.multisection?.name ?: "Home"
        }
    }

    object MoreOptionsSectionMapper : Function<ServerConfigResponse, Option<MoreOptionsSection>> {
        override fun apply(config: ServerConfigResponse): Option<MoreOptionsSection> {
            return Option.fromNullable(config.sectionsInfo?.moreOptionsSection)
        }
    }

    object PrintEditionMapper : Function<ServerConfigResponse, Pair<String, Boolean>> {
        override fun apply(config: ServerConfigResponse): Pair<String, Boolean> {
            val printEdition = config.printEdition
            return if (printEdition?.enabled == true) {
                Pair(printEdition.url, printEdition.legacyFallback ?: false)
            } else Pair("", false)
        }
    }

    object LinksMapper : Function<ServerConfigResponse, Option<Links>> {
        override fun apply(config: ServerConfigResponse): Option<Links> {
            return Option.fromNullable(config.about?.links)
        }
    }

    object MarketTimezoneMapper : Function<ServerConfigResponse, Option<MarketTimezone>> {
        override fun apply(config: ServerConfigResponse): Option<MarketTimezone> {
            return Option.fromNullable(config.marketTimeZone)
        }
    }

    object AdsMapper : Function<ServerConfigResponse, Ads> {
        override fun apply(config: ServerConfigResponse): Ads {
            // The ads value is returned as it is, without the Option wrapper the other mappers
            // use.
            return config.ads
        }
    }

    /**
     * The resulting subSections list begins with a copy of the section itself, followed by one
     * entry per child item. With two children, subSections holds three entries.
     */
    private fun toRegularSection(item: SectionsItem): RegularSection {
        // Sub-sections are built from item.sections but take their dataSource from the parent, not
        // from the child item.
        val section = RegularSection(sectionId = item.sectionId, name = item.name, dataSource = item.dataSource)
        // The copy is made before the assignments below, so it does not receive the url,
        // contentType and type they set.
        val sectionCopy = section.copy()

        section.subSections = listOf(sectionCopy) + (item.sections?.map {
            RegularSection(
                sectionId = it.sectionId,
                name = it.name,
                dataSource = item.dataSource,
                contentType = it.contentType ?: "",
                type = it.type ?: ""
            )
        } ?: emptyList())
        // A missing url, contentType or type becomes an empty string rather than null.
        section.url = item.url ?: ""
        section.contentType = item.contentType ?: ""
        section.type = item.type ?: ""

        return section
    }

    // Writes the Adobe Mobile SDK configuration file from the server's analytics settings
    private fun saveOmnitureConfig(serverConfigResponse: ServerConfigResponse) {
        // Each missing Omniture field falls back to a fixed default. The whole model is rebuilt
        // and written out on every call.
        val omnitureModel = OmnitureModel()
        omnitureModel.marketingCloud.org =
            serverConfigResponse.analytics?.omniture?.cloudOrgId ?: "YOUR_ADOBE_ORG_ID@AdobeOrg"
        omnitureModel.audienceManager.server =
            serverConfigResponse.analytics?.omniture?.audienceManagerServer ?: "newsgroup.demdex.example"
        omnitureModel.acquisition.appid = serverConfigResponse.analytics?.omniture?.appid ?: ""
        // Debug logging is set on the SDK directly rather than through the model, and it is
        // switched on when the config leaves it unset.
        Config.setDebugLogging(serverConfigResponse.analytics?.omniture?.debugLogging ?: true)
        omnitureModel.analytics.rsids = serverConfigResponse.analytics?.omniture?.rsids ?: ""
        omnitureModel.analytics.server =
            serverConfigResponse.analytics?.omniture?.server ?: "newsgroup.sc.omtrdc.example"
        omnitureModel.analytics.ssl = serverConfigResponse.analytics?.omniture?.sslEnabled ?: false
        omnitureModel.analytics.timezone = serverConfigResponse.marketTimeZone?.abbreviation
            ?: ""
        omnitureModel.analytics.timezoneOffset = serverConfigResponse.marketTimeZone?.offset
            ?: 300

        // Moshi serializes the model, and the bytes go to ADBMobileConfig.json in the app's
        // private files directory. That mode truncates any existing file, and use closes the
        // stream even if the write throws. A write failure reaches getOmniture's stream as an
        // error.
        JsonUtil.moshi().adapter(OmnitureModel::class.java).toJson(omnitureModel)
            .let { jsonString ->
                PhoenixApplication.instance
                    .openFileOutput("ADBMobileConfig.json", Context.MODE_PRIVATE)
                    .use {
                        it.write(jsonString.toByteArray())
                    }
            }
    }

    /**
     * Every More Options entry gets the fixed id "More Options" and the config's top-level
     * dataSource.
     */
    private fun moreOptionsSection(more: MoreOptionsSection, dataSource: DataSource): Section {
        return RegularSection(
            sectionId = "More Options",
            name = more.name,
            dataSource = dataSource
        )
    }

    private fun moreOptionsSections(
        sectionsInfo: SectionsInfo?,
        dataSource: DataSource
    ): List<Section> {
        val more = sectionsInfo?.moreOptionsSection
        // The entry is added only when enabled is exactly true; a null section or a null flag
        // yields an empty list.
        return if (more?.enabled == true) {
            listOf(moreOptionsSection(more, dataSource))
        } else {
            emptyList()
        }
    }

    /**
     * A missing sectionsInfo or sections list gives an empty list rather than an error, so home
     * then gets an empty apiList.
     */
    private fun buildSections(serverConfigResponse: ServerConfigResponse): List<Section> {
        return serverConfigResponse.sectionsInfo?.sections?.map {
            toRegularSection(it)
        } ?: emptyList()
    }

    private fun buildHomeSection(
        serverConfigResp: ServerConfigResponse,
        apiList: List<Section>
    ): Section {
        // The home section always has id "0". When multisection is absent, its name falls back to
        // "Home" and its display counts stay null.
        val multisection = serverConfigResp.sectionsInfo?.multisection
        val homeSection = HomeSection(
            sectionId = "0",
            name = multisection?.name ?: "Home",
            dataSource = serverConfigResp.dataSource
        )
        homeSection.sectionsShown = multisection?.sectionsShown
        homeSection.storiesShown = multisection?.storiesShown
        homeSection.topStoriesShown = multisection?.topStoriesShown
        homeSection.topStorySectionId = multisection?.topStorySectionId
        // apiList holds the regular sections built by the caller; this method does not build them
        // itself.
        homeSection.apiList = apiList
        return homeSection
    }
}

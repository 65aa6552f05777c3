/*
 * Loads news sections, single stories, photo galleries and sources, and maps server responses into
 * domain Section and News objects. A connectivity check picks the network or the local database.
 * Network section responses are saved locally, and a network error becomes an empty LOCAL
 * response. Each section response is zipped with the canLoadContent flag and mapped through
 * createRegularSection, createNewsList and mapNewsToDomain. Home sections are merged as they
 * arrive, accumulated with scan and pushed into a processor kept in the companion object, so every
 * NewsService instance shares it.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.extensions.option.applicative.just
import arrow.core.getOrElse
import arrow.core.toOption
import com.gen.rxbilling.client.RxBilling
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.framework.rx.withTimeout
import com.elnoro.phoenix.ema.repository.facebook.IFacebookApiRepository
import com.elnoro.phoenix.ema.repository.info.IServerSectionApiRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.story.IStoryRepository
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor
import com.elnoro.phoenix.ema.services.api.commons.model.WritersItem
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.concurrent.TimeUnit
import kotlin.math.min

@Suppress("RemoveExplicitTypeArguments")
class NewsService : KoinComponent {

    private val serverSectionApiRepository by inject<IServerSectionApiRepository>()
    private val facebookRepository by inject<IFacebookApiRepository>()

    private val serverSectionDatabaseRepository by inject<ServerSectionDatabaseRepository>()
    private val serverSectionRepositoryCommand by inject<ServerSectionDatabaseRepositoryCommand>()
    private val storyRepository by inject<IStoryRepository>()
    private val userService by inject<AuthService>()
    private val rxBilling by inject<RxBilling>()
    private val serverConnectivity by inject<ServerConnectivity>()
    /**
     * Bounds the remote gallery load in getPhotoGallery and is exposed through timeoutMillisOf.
     */
    private val timeoutMillis = 5000L
    /**
     * Used for both the top-story count and the per-section count when the HomeSection leaves them
     * null.
     */
    private val defaultStoriesShown = 1
    /**
     * The scan accumulator for home sections: each arriving section goes at the end of the list
     * built so far.
     */
    private val sectionMerger =
        BiFunction<List<Section>, Section, List<Section>> { sections, section -> append(section, sections) }

    /**
     * Each response is saved under sectionId and name before it is emitted. Because onErrorReturn
     * comes after doOnNext, a failed request or a failed save both end in one empty response
     * marked LOCAL instead of an error.
     */
    internal fun findNewsBySectionIdFromNetwork(sectionId: String, name: String, url: String?): Flowable<APISectionResponse> =
        serverSectionApiRepository
            .getSection(sectionId, name, url)
            .doOnNext { response ->
                serverSectionRepositoryCommand.save(sectionId, name, response)
            }.onErrorReturn { APISectionResponse(sections = emptyList(), dataSource = DataSource.LOCAL) }

    internal fun findNewsBySectionIdFromLocal(sectionId: String, name: String, url: String?): Flowable<APISectionResponse> =
        serverSectionDatabaseRepository.getSection(sectionId, name, url)

    /**
     * These internal accessors give other code in the module the same injected command repository,
     * API repository and timeout.
     */
    internal fun repositoryCommandOf() = serverSectionRepositoryCommand

    internal fun serverSectionApiRepositoryOf() = serverSectionApiRepository

    internal fun timeoutMillisOf() = timeoutMillis

    // Reads from the network when online, otherwise from the local database.
    private fun findSection(id: String, name: String, url: String?): Flowable<APISectionResponse> =
        serverConnectivity.checkInternetConnectivity()
            .flatMapPublisher { isConnected ->
                if (isConnected) {
                    findNewsBySectionIdFromNetwork(id, name, url)
                } else {
                    findNewsBySectionIdFromLocal(id, name, url)
                }
            }
            .subscribeOn(RxSchedulers.io())

    /**
     * True when the current user is a subscriber or there is at least one purchase. An error from
     * either source counts as no user or no purchases, so this Single does not fail because of them.
     */
    private fun canLoadContent(): Single<Boolean> =
        Single.zip(
            userService.currentUser.firstOrError().onErrorReturnItem(Option.empty()),
            rxBilling.getPurchases().onErrorReturn { emptyList() },
            BiFunction { user: Option<User>, purchases: List<*> ->
                user.exists { it.isSubscriber } || purchases.isNotEmpty()
            }
        )

    fun getHomeSections(homeSection: HomeSection): Flowable<List<Section>> {
        // The processor is replaced only if it has already terminated, so callers holding the live
        // processor keep getting lists.
        sectionsSubject = getOrRenewSectionsSubject()
        // scan starts from an empty list, so subscribers first get [] and then the growing list
        // after each section. Sections are appended in arrival order, not in configured order: for
        // A and B this may be [], [B], [B, A].
        // A newer load replaces the earlier one, which stops pushing into the shared processor.
        sectionsDisposable?.dispose()
        sectionsDisposable = buildHomeSectionsFlowable(homeSection)
            .scan(emptyList<Section>(), sectionMerger)
            .subscribeOn(RxSchedulers.io())
            .distinct()
            .observeOn(RxSchedulers.ui())
            .subscribe({ sectionsSubject.onNext(it) }, { sectionsSubject.onError(it) })
        // This is a PublishProcessor, so a subscriber receives only the lists emitted after it
        // subscribes.
        return sectionsSubject
    }

    /**
     * Runs the same pipeline as getHomeSections but has no observeOn(ui), so lists reach the
     * processor on the thread that emits them.
     */
    fun preloadHomeSections(homeSection: HomeSection): Flowable<List<Section>> {
        sectionsSubject = getOrRenewSectionsSubject()
        sectionsDisposable?.dispose()
        sectionsDisposable = buildHomeSectionsFlowable(homeSection)
            .scan(emptyList<Section>(), sectionMerger)
            .subscribeOn(RxSchedulers.io())
            .distinct()
            .subscribe({ sectionsSubject.onNext(it) }, { sectionsSubject.onError(it) })
        return sectionsSubject
    }

    /**
     * A terminated PublishProcessor cannot emit again, so a new one is made. toSerialized keeps
     * onNext calls from different threads in order.
     */
    private fun getOrRenewSectionsSubject(): FlowableProcessor<List<Section>> =
        if (sectionsSubject.hasThrowable() || sectionsSubject.hasComplete()) {
            PublishProcessor.create<List<Section>>().toSerialized()
        } else {
            sectionsSubject
        }

    // Home sections come from the network when online, otherwise from the local database.
    private fun buildHomeSectionsFlowable(homeSection: HomeSection): Flowable<Section> {
        // For example, a null topStoriesShown becomes 1 and a set value of 3 stays 3.
        val topStoriesShown = Option.fromNullable(homeSection.topStoriesShown).getOrElse { defaultStoriesShown }
        val storiesShown = Option.fromNullable(homeSection.storiesShown).getOrElse { defaultStoriesShown }
        return serverConnectivity.checkInternetConnectivity()
            .flatMapPublisher {
                if (!it) {
                    buildSectionFlowableFor(homeSection, topStoriesShown, storiesShown, ::findNewsBySectionIdFromLocal)
                } else {
                    buildSectionFlowableFor(homeSection, topStoriesShown, storiesShown, ::findNewsBySectionIdFromNetwork)
                }
            }
            .subscribeOn(RxSchedulers.io())
    }

    /**
     * Builds the list of sections to load: an optional "Top Story" section first, then the first
     * sectionsShown entries of apiList. With five entries and sectionsShown 3, indexes 0 to 2 are
     * kept.
     */
    private fun buildSectionFlowableFor(
            section: HomeSection, topStoriesShown: Int, storiesShown: Int,
        fetchSectionOf: (String, String, String?) -> Flowable<APISectionResponse>
    ): Flowable<Section> {
        val listSections = mutableListOf<Section>()
        if (section.topStorySectionId != null) {
            val topStory = RegularSection(
                section.topStorySectionId,
                name = "Top Story",
                dataSource = section.dataSource
            )
            // Only the top story gets an explicit count here. The other sections keep their own
            // numberOfStories, or fall back to storiesShown in getSections.
            topStory.numberOfStories = topStoriesShown
            listSections.add(topStory)
        }
        listSections.addAll(
            (section.apiList as MutableList<Section>).filterIndexed { index, _ -> index < section.sectionsShown as Int }
        )
        return getSections(listSections, storiesShown, fetchSectionOf)
    }

    fun getPhotoGallery(photoGalleryUrl: String, title: String, sectionName: String): Flowable<List<LeadItem>> {
        // Each remote gallery is saved locally under title and sectionName as it arrives.
        val remoteGallery = serverSectionApiRepository.getPhotoGallery(photoGalleryUrl, title, sectionName)
            .doOnNext { data -> serverSectionRepositoryCommand.save(title, sectionName, data) }
        // mergeDelayError emits from both the local and the remote source and holds back any error
        // until both finish. distinct then drops a lead-item list equal to one already emitted, so
        // a remote result matching the cached one is not sent again.
        return Flowable.mergeDelayError(
            serverSectionDatabaseRepository.getPhotoGallery(photoGalleryUrl, title, sectionName),
            remoteGallery.withTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
        )
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map { it.leadItems.orEmpty() }
            .distinct()
    }

    /**
     * A null sections list becomes empty and null entries are removed. distinctUntilChanged drops
     * a list equal to the one just before it.
     */
    fun getSources(sourcesUrl: String): Flowable<List<NewsAPI>> =
        serverSectionApiRepository.getSources(sourcesUrl)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map { it.sections.orEmpty().filterNotNull() }
            .distinctUntilChanged()

    /**
     * Goes through findSection, so connectivity is checked again on each subscription.
     */
    fun getSection(id: String, name: String, url: String?): Flowable<Section> =
        buildSectionFlowable(id, name, url, findSection(id, name, url))

    fun reloadSection(id: String, name: String, url: String?): Flowable<Section> =
        buildSectionFlowable(id, name, url, findSection(id, name, url))

    /**
     * canLoadContent() gives a one-item Flowable, so the zip pairs only the first response with it
     * and emits at most one Section per subscription. A null url is stored as "".
     */
    private fun buildSectionFlowable(
        id: String,
        name: String,
        url: String?,
        apiResponseFlowable: Flowable<APISectionResponse>
    ): Flowable<Section> =
        apiResponseFlowable
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
            .zipWith<Boolean, Section>(
                canLoadContent().toFlowable(),
                BiFunction { api: APISectionResponse, hasActiveSubscription: Boolean ->
                    createRegularSection(
                        name,
                        RegularSection(id, name, url = url ?: ""),
                        api,
                        hasActiveSubscription
                    )
                })

    /**
     * first() throws on an empty list, so a story response with no items ends this Flowable with
     * an error.
     */
    fun getStory(storyId: String, defaultSection: String): Flowable<News> =
        serverSectionApiRepository.getStory(storyId)
            .subscribeOn(RxSchedulers.io())
            .map { it.first() }
            .zipWith(canLoadContent().toFlowable(), BiFunction { newsApi: NewsAPI, hasActiveSubscription: Boolean ->
                val sectionName = AndroidCommons.sectionNameOf(
                    newsApi.home?.substringBefore("/") ?: "",
                    defaultSection
                )
                // The part of home before the first "/" picks the section name. For example,
                // "sports/football" passes "sports" to sectionNameOf. The result serves as both
                // the name and showsInSection.
                val news = mapNewsToDomain(newsApi, sectionName, sectionName, hasActiveSubscription)
                news
            })

    private fun createRegularSection(
            showsInSection: String,
            section: Section,
            response: APISectionResponse,
        hasActiveSubscription: Boolean
    ): RegularSection {
        // The id, name and url come from the requested section, but dataSource comes from the
        // response. For example, a network fallback builds a section marked LOCAL.
        val regularSection =
            RegularSection(
                section.sectionId,
                name = section.name,
                dataSource = response.dataSource
            )
        regularSection.url = section.url
        regularSection.news = createNewsList(showsInSection, section.name ?: "", response,
            hasActiveSubscription)
        return regularSection
    }

    /**
     * Returns an empty list when sections is null or empty. Otherwise every entry is cast to
     * NewsAPI and mapped with the same name, showsInSection and access flag.
     */
    private fun createNewsList(
        showsInSection: String,
        name: String,
        response: APISectionResponse,
        hasActiveSubscription: Boolean
    ): List<News> = response.sections.just()
            .filter { !it.isNullOrEmpty() }
            .flatMap { it.toOption() }
            .flatMap {
                it.map { apiNews ->
                    mapNewsToDomain(
                        apiNews as NewsAPI,
                        name,
                        showsInSection,
                        hasActiveSubscription
                    )
                }.toOption()
            }
            .getOrElse { emptyList() }

    /**
     * sectionTypeOf(name) picks the mapper: "video" and "gallery" get their own builders and any
     * other type is mapped as a story. The thumbnail is then set from the mapped result.
     */
    private fun mapNewsToDomain(
        api: NewsAPI,
        name: String,
        showsInSection: String,
        hasActiveSubscription: Boolean
    ): News {
        fun mapStory(newsApi: NewsAPI): News =
            News.story(newsApi, name, showsInSection, mapAuthors(newsApi.writers), hasActiveSubscription)

        fun mapVideo(newsApi: NewsAPI): News =
            News.video(newsApi, name, showsInSection, mapAuthors(newsApi.writers), hasActiveSubscription)

        fun mapGallery(newsApi: NewsAPI): News =
            News.gallery(newsApi, name, showsInSection, mapAuthors(newsApi.writers), hasActiveSubscription)

        fun mapWithThumbnail(newsAPI: NewsAPI, map: (NewsAPI) -> News): News {
            val news = map(newsAPI)
            setThumbnail(news)
            return news
        }

        val mapFunction: (NewsAPI) -> News = when (AndroidCommons.sectionTypeOf(name)) {
            "video" -> ::mapVideo
            "gallery" -> ::mapGallery
            else -> ::mapStory
        }
        return mapWithThumbnail(api, mapFunction)
    }

    private fun setThumbnail(news: News) {
        // The thumbnail comes from the first lead item. When leadItems is null or empty the
        // thumbnail is left as it was.
        news.leadItems.toOption()
            .flatMap { it.firstOrNull().toOption() }
            .map { news.thumbnail = it.thumbnail }
    }

    /**
     * A null writers list gives an empty list, and a null writer, name or email becomes an empty
     * string.
     */
    private fun mapAuthors(writers: List<WritersItem?>?): List<SingleAuthor> =
        writers?.map { SingleAuthor(it?.name ?: "", it?.email ?: "") } ?: emptyList()

    /**
     * Results are delivered on the UI scheduler.
     */
    fun getFacebookShares(facebookKey: String?): Flowable<FacebookGraphShare> {
        return facebookRepository.getNumberOfFacebookComments(facebookKey)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
    }

    fun saveStory(story: LeadItem.Story) {
        storyRepository.save(story)
    }

    fun getStoryStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
        storyRepository.getStates(stories)

    /**
     * Each section is wrapped in its own Flowable and loaded on its own. mergeDelayError emits
     * sections in the order they finish, and one section's error is held until all the others end.
     */
    private fun getSections(
        sections: List<Section>,
        numberOfStories: Int,
        findNewsBySection: (String, String, String?) -> Flowable<APISectionResponse>
    ): Flowable<Section> {
        val storiesToShow = { requested: Int, available: Int -> min(requested, available) }
        val loadSection = { sectionList: Flowable<Section> ->
            sectionList.flatMap { section ->
                findNewsBySection(
                    section.sectionId.toString(),
                    section.name as String,
                    section.url
                )
                    .zipWith(
                        canLoadContent().toFlowable(),
                        BiFunction { sectionApi: APISectionResponse, hasActiveSubscription: Boolean ->
                            createRegularSection(
                                PhoenixApplication.homeSectionName,
                                section,
                                sectionApi,
                                hasActiveSubscription
                            )
                        })
                    .map {
                        // Trims news to min(requested, available). For example, a request for 5
                        // with 3 available gives subList(0, 3), and 2 with 4 available gives the
                        // first 2. The section's own numberOfStories wins over the numberOfStories
                        // argument.
                        it.copy(
                            news = it.news.subList(
                                0,
                                storiesToShow(section.numberOfStories ?: numberOfStories, it.news.size)
                            )
                        )
                    }
            }
        }
        val sectionNews = sections
            .map { Flowable.just(it) }
            .map { loadSection(it) }
        return Flowable.mergeDelayError<Section>(sectionNews)
    }

    /**
     * Returns a new list and leaves the input unchanged, so each list emitted by scan is a
     * separate object.
     */
    private fun <T> append(item: T, list: List<T>): List<T> =
            list + listOf(item)


    companion object {
        // Stored in the companion object, so every NewsService instance and every load reads and
        // replaces this same processor.
        private var sectionsSubject: FlowableProcessor<List<Section>> = PublishProcessor.create<List<Section>>().toSerialized()
        // Holds the subscription of the current home-section load. It is null until the first load
        // and is disposed when the next load starts.
        private var sectionsDisposable: Disposable? = null

        // Returns whichever processor is current. After a renewal, anyone still holding the old
        // terminated one gets no new lists.
        fun getSectionsSubject(): FlowableProcessor<List<Section>> {
            return sectionsSubject
        }
    }

}

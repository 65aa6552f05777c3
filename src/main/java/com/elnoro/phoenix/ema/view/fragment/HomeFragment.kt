/*
 * Shows the home screen's news sections in a recycler view, with a sticky header, a "more stories"
 * entry and an ad slot per section. Sections arrive from HomeSectionViewModel's LiveData, and
 * handleGetHomeSections waits for the ad configuration before building the list.
 * transformSectionsToViewItems flattens the sections into view items, updateHomeRecyclerView
 * pushes them to the adapter, and updateIndex picks the selected story. Loads are gated by
 * isLoading: loadSectionsContent sets it and the observer clears it. Ad requests go through
 * AdViewManager keyed by the section id, and onDestroy clears them along with the Rx
 * subscriptions.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import com.google.android.gms.ads.Correlator
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.IViewItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.handleResponse
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.CenterLayoutManager
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import com.elnoro.phoenix.ema.viewmodel.section.HomeSectionState
import com.elnoro.phoenix.ema.viewmodel.section.HomeSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.SectionState
import com.elnoro.phoenix.ema.viewmodel.section.SectionViewModel
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : SectionFragment() {
    /**
     * Position of the first story when a sticky header sits at index 0; one less is used when the
     * list starts with a story.
     */
    override val MINIMUM_LIST_POSITION = 1
    /**
     * Null until onCreate fills it with keys 1 to 6; it is handed unchanged to every ad load.
     */
    var pkgSparseArray: SparseArray<String>? = null

    private val homeSectionViewModel: HomeSectionViewModel by viewModel()

    /**
     * Holds the connectivity checks from reloadSections until onDestroy disposes them.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds only the newest ads subscription, which handleGetHomeSections replaces on each
     * emission.
     */
    private var adsDisposable: Disposable? = null

    private val adViewManager: AdViewManager by inject()
    private val serverConnectivity: ServerConnectivity by inject()

    /**
     * Exposes the home view model to the base class through its generic type; the cast is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override val viewModel: SectionViewModel<SectionState>
        get() = homeSectionViewModel as SectionViewModel<SectionState>

    /**
     * Only the first fragment created under a HomeActivity starts in the refreshing state, because
     * the activity flag is set at the same time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? HomeActivity)?.run { if (!isFirstRefreshSent) {
            this@HomeFragment.isRefreshing = true
            isFirstRefreshSent = true
        } }

        initializePkgSparseArray()
    }

    override fun onCreateObservers() {
        // Clearing isLoading lets loadSectionsContent start the next load once any response,
        // success or error, has arrived.
        homeSectionViewModel.sectionStateLiveData.observe(this, Observer {
            isLoading = false
            handleResponse((it as HomeSectionState).section, handleGetHomeSections, handleError)
        })
    }

    /**
     * Ad views registered for this section id are cleared before the subscriptions are disposed.
     */
    override fun onDestroy() {
        adViewManager.clearSection(state.sectionId)
        adsDisposable?.dispose()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * A None result is treated as an empty list. The data source is the first section's source,
     * NETWORK for None, and null for an empty list, because map yields Some(null) and getOrElse
     * keeps it.
     */
    private val handleGetHomeSections:(Option<List<Section>>) -> Unit = { listOfSection: Option<List<Section>> ->
        var ads: Ads? = null
        // Only the latest sections may render: the ads wait of an earlier emission is dropped.
        adsDisposable?.dispose()
        adsDisposable = homeSectionViewModel.sectionAds
            .observeOn(SchedulerProvider.ui())
            ?.subscribe({ adsObject ->
                ads = adsObject
                // Rendering waits for the ad configuration so each banner item can carry its
                // enabled flag.
                val sections = listOfSection.getOrElse { emptyList() }
                // Empty sections are retried and reported before the list is rebuilt.
                showError(sections)
                updateHomeRecyclerView(
                        transformSectionsToViewItems(sections, ads),
                        listOfSection.map { it.firstOrNull()?.dataSource }.getOrElse { DataSource.NETWORK }
                )
                (activity as? HomeActivity)?.trackSectionFromFragment()
            },
            { throwable ->
                updateHomeRecyclerView(
                        transformSectionsToViewItems(listOfSection.getOrElse { emptyList() }, ads),
                        listOfSection.map { it.firstOrNull()?.dataSource }.getOrElse { DataSource.NETWORK }
                )
                // On an ads failure the list is still rendered, with ads holding the last value
                // this subscription received, or null if none arrived.
                LogEntriesService.log(this.getLogTag(), "Failed to Get Network.", "Issue getting ads configuration: ${throwable.message}")
            })

        Single.just(shouldHideErrorDisplay(listOfSection.getOrElse { emptyList() }))
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                { shouldHideErrors: Boolean ->
                    if (shouldHideErrors) (activity as? HomeActivity)?.apply {
                        // The error banner is hidden and the activity is told it may show an error
                        // again later.
                        hideErrorDisplay()
                        this@HomeFragment.isErrorDisplaying = false
                        updateCanShowErrorDisplay()
                    }
                }
        )
    }

    /**
     * Each section without news triggers its own retry and its own timeout error, so two empty
     * sections give two retries and two errors. Null ids and names are passed as empty strings.
     */
    internal fun showError(listOfSection: List<Section>) {
        listOfSection.forEach {
            if(it.news.isEmpty()) {
                retry(it.sectionId.orEmpty(), it.name.orEmpty(), it.url)
                handleError(ApiException.TimeOutException())
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun updateHomeRecyclerView(transformedSectionItems: List<IViewItem<*>>, dataSource: DataSource?) {
        if(transformedSectionItems.isNotEmpty()) activity?.runOnUiThread {
            sectionAdapter?.updateSectionData(transformedSectionItems as MutableList<IViewItem<*>>)

            if (this.userVisibleHint && this.isResumed) {
                sectionAdapter?.clearSelection()
                updateIndex(transformedSectionItems as MutableList<IViewItem<*>>, dataSource)
            }
        } else {
            LogEntriesService.log(this.getLogTag(), "Section Data Was Empty.", "None")
        }
    }

    /**
     * Matches the exact name only; a null name is not a top story.
     */
    private fun isTopStoryCell(section: Section): Boolean = section.name.equals("Top Story")

    /**
     * False unless the activity is a connected HomeActivity. When an error is showing, any section
     * from the network makes it false: connected, error shown and all sections from another source
     * gives true. Single.just receives this value already computed on the calling thread, so the
     * schedulers only move its delivery.
     */
    internal fun shouldHideErrorDisplay(sections: List<Section>): Boolean {
        var result = false

        (activity as? HomeActivity)?.run {
            if(isConnected) {
                result = true
                if(this@HomeFragment.isErrorDisplaying) sections.forEach {
                    if(it.dataSource == DataSource.NETWORK) result = false
                }
            }
        }

        return result
    }

    /**
     * Each non-empty section adds, in order, a header (skipped for the top story), its news, a
     * "more" item and an ad item. One Correlator is shared by all ads of a single build.
     */
    internal fun transformSectionsToViewItems(sections: List<Section>, ads: Ads?): MutableList<IViewItem<*>> {
        val items = mutableListOf<IViewItem<*>>()
        val correlator = Correlator()

        var hasTopStoriesAtStart = true
        val sectionsOrdered = orderSections(sections)
        // Counts every ordered section, empty ones included, so ad positions follow the ordered
        // list. For Top Story, an empty Sports and Business, the ads get positions 0 and 2.
        var sectionCount = 0
        sectionsOrdered.forEach { section ->
            if(section.news.isNotEmpty()) {
                // Returns true on its first call and false afterwards. Only header sections call
                // it, so the first header gets first=true even after a top story.
                fun isFirstSection(): Boolean = if(hasTopStoriesAtStart) hasTopStoriesAtStart.also { hasTopStoriesAtStart = !it } else hasTopStoriesAtStart
                val currentIndex = sectionCount
                val shouldAddHeader = !isTopStoryCell(section)

                if(shouldAddHeader) {
                    val item: SimpleItem = StickyHeaderItem(section.name)
                    val isFirst = isFirstSection()

                    if(isFirst) item.first = true

                    items.add(item)
                }
                // Mutates the section's news objects before they are added.
                setImageStyleStoryCell(section)
                items.addAll(section.news)
                addMoreItem(items, section)
                addBannerItem(ads, items, currentIndex, correlator)
            }
            sectionCount++
        }
        return items
    }

    // Top stories first, then the sections in the order of the home section's API list
    private fun orderSections(sections: List<Section>): List<Section> {
        // Sections not named in apiList are dropped, and a null apiList leaves only top stories. A
        // name listed twice is added twice. getHomeSection must return a HomeSection, or the cast
        // throws.
        val sectionResult = mutableListOf<Section>()

        sections.filter { it.name.equals("Top Story") }.forEach { section ->
            sectionResult.add(section)
        }

        (homeSectionViewModel.getHomeSection() as HomeSection).apiList?.forEach { section ->
            findInSections(sections, section).map {
                sectionResult.add(it)
            }
        }
        return sectionResult.toList()
    }

    /**
     * Returns the first section with an equal name, or None.
     */
    private fun findInSections(sections: List<Section>, section: Section): Option<Section> =
            Option.fromNullable(sections.find { it.name.equals(section.name) })

    private fun loadSectionsContent(updateHomeSectionContent: () -> Unit) {
        // While a load is pending, further calls are ignored.
        if (!isLoading) {
            isLoading = true
            activity?.runOnUiThread {
                // The spinner is forced on only for an empty list. requireView throws if the view
                // is gone.
                if (sectionAdapter?.isEmpty() == true) {
                    val view = this.requireView()
                    val homeSwipeRefresh = view.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)
                    homeSwipeRefresh?.isRefreshing = true
                }
                updateHomeSectionContent()
            }
        }
    }

    override fun loadSections() {
        // Used for the first load; reloadSections uses refreshSections instead.
        loadSectionsContent(homeSectionViewModel::updateHomeSections)
    }

    override fun reloadSections(canScrollToLastItem: Boolean) {
        // Connectivity is checked on the io scheduler and handled on the UI thread. A negative
        // result or a failed check shows the error message.
        compositeDisposable.add(
                serverConnectivity.checkInternetConnectivity()
                        .observeOn(SchedulerProvider.ui())
                        .subscribeOn(SchedulerProvider.io())
                        .subscribe({ isConnected ->
                            if (isConnected) {
                                this.canScroll = canScrollToLastItem

                                val view = this.requireView()
                                val homeSwipeRefresh: SwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
                                homeSwipeRefresh.isRefreshing = true

                                // When hidden or paused, the spinner stays on but no refresh
                                // starts.
                                if (this.userVisibleHint && this.isResumed) {
                                    hideErrorDisplay()
                                    this.loadSectionsContent(homeSectionViewModel::refreshSections)
                                }
                            } else {
                                this.showErrorMessage()
                            }
                        }, { error ->
                            this.showErrorMessage()

                            LogEntriesService.log(this.getLogTag(), "Failed to Get Network.", error.message ?: "Check internet connectivity error")
                        })
        )
    }

    /**
     * The adapter starts empty with the current market timezone, which may be null.
     */
    override fun initSectionItemsView() {
        val items = mutableListOf<IViewItem<*>>()
        val timezone: MarketTimezone? = regularSectionViewModel.marketTimezone.value
        sectionAdapter = SectionsAdapter(items, timezone)

        sectionAdapter?.setDisplayHeadersAtStartUp(true)
        sectionAdapter?.setStickyHeaders(true)
        sectionAdapter?.addListener(FlexibleAdapter.OnItemClickListener { _, pos ->
            sectionAdapter?.clearSelection()
            // Headers report their title to the listener. Stories clear the activity's deep-link
            // flags and are selected. Other item types only clear the selection.
            val item = sectionAdapter?.getItem(pos)
            when (item) {
                is SimpleItem -> {
                    listener?.tapSectionHeader(item.title)
                }
                is News -> {
                    (activity as? HomeActivity)?.run { storyNavigation = false; openFromDeepLink = false }

                    // Both branches select the story; tracking is skipped only when a tablet
                    // re-taps the current story.
                    if (this@HomeFragment.isTablet() && currentItem == item) {
                        this@HomeFragment.selectStory(pos, item)
                    } else {
                        this@HomeFragment.selectStory(pos, item)
                        trackStorySelected()
                    }
                    showStorySelected(pos, true)
                }
            }

            true
        })

        // Any adapter update turns the spinner off.
        sectionAdapter?.addListener(FlexibleAdapter.OnUpdateListener {
            val view = this@HomeFragment.requireView()
            val homeSwipeRefresh = view.findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)
            homeSwipeRefresh?.isRefreshing = false
        })

        val homeSectionRecyclerView = this@HomeFragment.requireView().findViewById<RecyclerView?>(R.id.recyclerSection)
        homeSectionRecyclerView?.setAdapter(sectionAdapter)
        homeSectionRecyclerView?.setHasFixedSize(true)

        // The layout manager is set only when both a context and a listener exist.
        context?.run {
            listener?.apply {
                homeSectionRecyclerView?.layoutManager = CenterLayoutManager(this@run, this, this@HomeFragment)
            }
        }
    }

    /**
     * The letters are kept as given and only passed on to AdViewManager.
     */
    private fun initializePkgSparseArray() {
        pkgSparseArray = SparseArray<String>()
        pkgSparseArray?.append(1, "b")
        pkgSparseArray?.append(2, "c")
        pkgSparseArray?.append(3, "e")
        pkgSparseArray?.append(4, "f")
        pkgSparseArray?.append(5, "g")
        pkgSparseArray?.append(6, "h")
    }

    private fun loadSectionAd(ads: Ads?, position: Int, correlator: Correlator?) {
        // Skipped when the fragment has no context.
        context?.let {
            adViewManager.loadAd(state.sectionId, position, it, ads, isTablet(), pkgSparseArray, correlator)
        }
    }

    private fun addBannerItem(ads: Ads?, items: MutableList<IViewItem<*>>, position: Int, correlator: Correlator?) {
        // The placeholder is added even without ads; its enabled flag is then null. The position
        // is the section's index in the ordered list.
        items.add(AdItem("ad", ads?.enabled, position, state.sectionId))
        this.loadSectionAd(ads, position, correlator)
    }

    private fun addMoreItem(items: MutableList<IViewItem<*>>, section: Section) {
        // isAdded guards getString, which needs an attached fragment.
        when {
            (isAdded && !isTopStoryCell(section)) -> {
                items.add(MoreSectionItem(getString(R.string.more_stories_item, section.name)))
            }
        }
    }

    override fun setUpAds() {
        listener?.setUpAds(state.sectionId)
    }

    @Suppress("RedundantExplicitType")
    private fun updateIndex(listNews: MutableList<IViewItem<*>>, dataSource: DataSource?) {
        // canScroll is false for network data, true for other sources, and unchanged when the
        // source is null.
        currentItem?.also {
            dataSource?.also { source -> canScroll = source != DataSource.NETWORK }
            val index = sectionAdapter?.indexOf(it) ?: -1

            // If the current story is still in the list, its index is kept. Otherwise selection
            // falls back to the first story, after a leading header if there is one.
            if (index != -1) {
                currentSectionListPosition = Some(index)
                updateCurrentItemByPosition(index)
            } else { // Current item is not in the list: fall back to the first story
                // Default state is set on phones and on tablets in portrait.
                if (!isTablet() || (isTablet() && isPortrait())) {
                    isDefaultState = true
                }

                // For example, a list starting with a header selects position 1, and one starting
                // with a story selects 0. The cast to News throws if that item is not a story.
                val firstStory = if (sectionAdapter?.getItem(0) is StickyHeaderItem) MINIMUM_LIST_POSITION else MINIMUM_LIST_POSITION - 1
                currentSectionListPosition = Some(firstStory)
                updateCurrentItemByPosition(firstStory)
                currentItem = sectionAdapter?.getItem(currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }) as News
            }
        } ?: run { // No current item: start after the header, if there is one
            currentSectionListPosition =
                    if (sectionAdapter?.getItem(0) is StickyHeaderItem) {
                        Some(MINIMUM_LIST_POSITION)
                    } else {
                        Some(MINIMUM_LIST_POSITION - 1)
                    }
            currentItem = sectionAdapter?.getItem(currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }) as News

            if (isTablet() && !isPortrait()) {
                isDefaultState = false
                updateCurrentItemByPosition(MINIMUM_LIST_POSITION - 1)
            }
        }
        // Tablets also open the detail pane at the chosen position.
        if (isTablet()) showStoryDetailTablet(state.sectionName, listNews, currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }, false)
    }

    /**
     * Does nothing when detached or when the view is absent.
     */
    private fun hideErrorDisplay() {
        activity?.run {
            findViewById<View?>(R.id.noConnectionItem)?.visibility = View.GONE
        }
    }

    /**
     * Top Story marks its first story with a thumbnail as the top cell. Other sections mark their
     * first story as an image cell, unless it is a video cell or lacks a thumbnail. first() needs
     * a non-empty news list, which transformSectionsToViewItems ensures.
     */
    private fun setImageStyleStoryCell(section: Section) {
        if (section.name.equals("Top Story")) {
            val imageNews: News? = section.news.find { it.thumbnail.isNotBlank() }

            imageNews?.newsType = NewsType.TOP_STORY_CELL
        } else {
            val firstNews: News = section.news.first()

            if (firstNews.newsType.name != NewsType.VIDEO_STORY_CELL.name &&
                    !firstNews.thumbnail.isBlank()) {
                firstNews.newsType = NewsType.IMAGE_STORY_CELL
            }
        }
    }

    companion object {
        /**
         * Stores the section's id, name and url in the fragment arguments under the base class
         * keys.
         */
        fun getInstance(section: HomeSection): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle().apply {
                putString(BaseSectionFragment.SECTION_ID_KEY, section.sectionId)
                putString(BaseSectionFragment.SECTION_NAME_KEY, section.name)
                putString(BaseSectionFragment.SECTION_URL_KEY, section.url)
            }

            fragment.arguments = bundle
            return fragment
        }
    }
}

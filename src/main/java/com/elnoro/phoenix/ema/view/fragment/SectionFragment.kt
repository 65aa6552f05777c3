/*
 * Shows one news section as a list, with an optional subsection spinner, a trailing ad item and,
 * on tablets, a story detail pane. A load starts from loadSections, reloadSections, retry or a
 * spinner choice, each of which asks regularSectionViewModel for content. The result returns
 * through the liveData observer registered in onCreate and goes to handleGetSectionById or
 * handleError. On success, updateRecyclerView waits for the ads configuration, updateSectionData
 * appends an AdItem and fills sectionAdapter, and updateIndex restores the selected story. All of
 * this reads and writes `state`, which is the view model's sectionState, so onAttach must fill it
 * from the arguments before any load runs.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.lifecycle.Observer

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption

import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.data.network.ServerConnectivity
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.common.rx.RxSchedulers as SchedulerProvider
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.IViewItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.StoryTracker
import com.elnoro.phoenix.ema.util.common.getCurrentNewsByLine
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.handleResponse
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.CenterLayoutManager
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import com.elnoro.phoenix.ema.viewmodel.section.RegularSectionState
import com.elnoro.phoenix.ema.viewmodel.section.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.SectionState
import com.elnoro.phoenix.ema.viewmodel.section.SectionViewModel

import eu.davidea.flexibleadapter.FlexibleAdapter

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_sections.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Open so that subclasses such as HomeFragment can reuse it; handleError checks for HomeFragment
 * to skip the spinner handling.
 */
open class SectionFragment : BaseSectionFragment() {

    /**
     * Injected by Koin. The `viewModel` override returns this same object through an unchecked
     * cast, so `state`, `viewModel.sectionState` and this view model all refer to one
     * sectionState.
     */
    protected val regularSectionViewModel by viewModel<RegularSectionViewModel>()
    protected var sectionAdapter: SectionsAdapter? = null
    /**
     * Its selectedPosition is written when a subsection is chosen, and handleError reads it back
     * to set the spinner's selection.
     */
    var subsectionsAdapter: SubsectionsAdapter? = null
    /**
     * Filled by setSubSections and kept only when the section has more than one subsection;
     * otherwise it is empty and setupSubSectionsSpinner does not show the spinner.
     */
    private var subSections: List<RegularSection>? = null
    /**
     * Holds the updateSectionData and reloadSections subscriptions and is disposed in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    protected var listener: SectionFragmentListener? = null
    private val adViewManager: AdViewManager by inject()
    private val serverConnectivity: ServerConnectivity by inject()
    /**
     * Makes "Scroll 100%" fire once each time the bottom is reached; any lower tracked band resets
     * it, so it can fire again after the user scrolls back up.
     */
    private var didSendScroll_100: Boolean = false

    /**
     * Success path of the observer. An empty Option gives a null source, so the list is left as it
     * is, but the activity still tracks the section. The error display is cleared only when the
     * device is connected, the data came from the network and an error is showing, so cached data
     * shown offline keeps the error visible.
     */
    private val handleGetSectionById: (Option<Section>) -> Unit = { section ->
        val source = section.map { it.dataSource }.getOrElse { null }
        source?.let { updateRecyclerView(section.map { s -> s.news }, it) }
        (activity as? HomeActivity)?.let {
            if (it.isConnected && source == DataSource.NETWORK && isErrorDisplaying) {
                it.hideErrorDisplay()
                isErrorDisplaying = false
                it.updateCanShowErrorDisplay()
            }
            it.trackSectionFromFragment()
        }
    }

    /**
     * Only ApiException is handled here; other exceptions pass through silently. Fragments other
     * than HomeFragment re-enable the listener's flags and set the spinner back to the adapter's
     * selectedPosition, or to 0 when there is no adapter.
     */
    protected val handleError: (Exception) -> Unit = { e ->
        if (e is ApiException) {
            if (this !is HomeFragment) {
                listener?.enableFlags()
                subsectionsSpinner?.setSelection(subsectionsAdapter?.selectedPosition ?: 0)
            }
            // A missing connection is not reported as an error display
            if (e !is ApiException.NoNetworkConnectionException) {
                notifyActivityErrorDisplays(e as GenericException, state.sectionName)
                isErrorDisplaying = true
            }
        }
    }

    /**
     * Scroll bands are in percent of the scrollable range. REQUEST_CODE tags the story detail
     * activity so that onActivityResult can recognise its result.
     */
    companion object {
        const val REQUEST_CODE = 10
        private const val PERCENTAGE_25 = 25.0F
        private const val PERCENTAGE_50 = 50.0F
        private const val PERCENTAGE_75 = 75.0F
        private const val PERCENTAGE_100 = 100.0F
        const val OMNITURE_USER_ACTION_25 = "Scroll 25%"
        const val OMNITURE_USER_ACTION_50 = "Scroll 50%"
        const val OMNITURE_USER_ACTION_75 = "Scroll 75%"
        const val OMNITURE_USER_ACTION_100 = "Scroll 100%"
        const val OMNITURE_ACTION_NAME = "appscroll"
    }

    /**
     * Mutates and returns the same list. It appends a single AdItem (id "ad" plus the section id,
     * position 1) only when the fragment is visible and resumed, the list has items and the last
     * item is not already an ad, so repeated updates of the same list never stack ads.
     */
    private fun addAdsToNews(
        news: MutableList<IViewItem<*>>,
        ads: Ads?
    ): MutableList<IViewItem<*>> {
        if (userVisibleHint && isResumed && news.isNotEmpty() && news.last() !is AdItem) {
            news.add(
                AdItem(
                    "ad${state.sectionId}",
                    ads?.enabled,
                    1,
                    state.sectionName
                )
            )

            loadSectionAd(ads)
        }

        return news
    }

    /**
     * Does nothing when the fragment has no context; the tablet flag selects the ad layout inside
     * AdViewManager.
     */
    private fun loadSectionAd(ads: Ads?) {
        context?.let { c -> adViewManager.loadAd(state.sectionName, 1, c, ads, isTablet()) }
    }

    /**
     * Sets the drop down height from the number of items, limited to the
     * space between the spinner and the bottom of the screen
     */
    private fun setSpinnerDropDownHeight() {
        // Example: 8 items of 48 px give 384 px. On a 1920 px screen with the spinner at y 1700,
        // the space is 220 px, so the popup height becomes 220.
        subsectionsAdapter?.let {
            activity?.let { act ->
                val screenHeight = AndroidCommons.screenHeight(act)
                var dropDownHeight = it.count * AndroidCommons.dimenPixels(R.dimen.subsections_spinner_height, act)
                // Single.just evaluates spinnerPopup immediately on the calling thread. Only the
                // callback is moved to the UI thread, where reading the spinner's screen position
                // and setting the popup height must happen.
                Single.just(spinnerPopup)
                    .subscribeOn(SchedulerProvider.computation())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe { listPopUpWindow ->
                        val spinnerLocation = IntArray(2)
                        subsectionsSpinner?.getLocationOnScreen(spinnerLocation)
                        // getLocationOnScreen fills the top-left corner, so this is the y of the
                        // spinner's top edge.
                        val spinnerBottomPosition = spinnerLocation[1]
                        if (dropDownHeight > screenHeight - spinnerBottomPosition) {
                            dropDownHeight = screenHeight - spinnerBottomPosition
                        }
                        listPopUpWindow.height = dropDownHeight
                    }
            }
        }
    }

    /**
     * Reads the platform Spinner's private mPopup field through reflection on every access. The
     * cast requires that field to hold a ListPopupWindow.
     */
    private val spinnerPopup: ListPopupWindow
        get() {
            val field = Spinner::class.java.getDeclaredField("mPopup")
            field.isAccessible = true
            return field.get(subsectionsSpinner) as ListPopupWindow
        }

    private fun loadSectionsContent(sectionContentFunction: (String, String, String) -> Unit) {
        // The isLoading guard drops a request while another is in flight; the liveData observer
        // clears the flag when a result arrives.
        if (!isLoading) {
            isLoading = true
            activity?.runOnUiThread {
                // The refresh indicator is shown only for an empty list, so existing content is
                // not covered during a background load.
                if (sectionAdapter?.isEmpty() == true) {
                    swipeRefreshLayout?.isRefreshing = true
                }
            }
            viewModel.sectionState.let {
                sectionContentFunction.invoke(
                    it.sectionId,
                    it.sectionName,
                    it.sectionUrl
                )
            }
        }
    }

    private fun setSpinnerListener() {
        subsectionsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The Spinner also calls onItemSelected when its adapter is set and when the
                // current item is chosen again; this early return stops either case from reloading
                // the subsection already shown.
                if (state.sectionName == subSections?.get(position)?.name.toString()) {
                    return
                }

                swipeRefreshLayout?.isRefreshing = true
                isLoading = true
                val selectedSection = subSections?.get(position)
                // State is switched to the chosen subsection before the fetch, so the result, ads
                // and tracking all use the new id and name; missing fields become empty strings.
                state.run {
                    sectionId = selectedSection?.sectionId ?: ""
                    sectionName = selectedSection?.name ?: ""
                    sectionUrl = selectedSection?.url ?: ""
                }

                subsectionsAdapter?.selectedPosition = position

                Apptentive.engage(context, "view_section")
                regularSectionViewModel.updateSectionContent(
                    state.sectionId,
                    state.sectionName,
                    state.sectionUrl
                )
            }
        }
    }

    /**
     * Phone path. The list goes through the static StoryDetailActivity.newsList instead of the
     * intent, and only the current story, the section title and the index are put in extras. The
     * result comes back to onActivityResult under REQUEST_CODE.
     */
    private fun showStoryDetail() {
        val detailIntent = Intent(activity, StoryDetailActivity::class.java)
        StoryDetailActivity.newsList = sectionAdapter?.currentItems ?: emptyList()
        val story = currentItem as Serializable
        detailIntent.run {
            putExtra("current_story_key", story)
            putExtra("section_title_key", state.sectionName)
            putExtra(
                "news_index_key",
                currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }
            )
        }

        startActivityForResult(detailIntent, REQUEST_CODE)
    }

    /**
     * Does nothing when no story is current; otherwise it sends the story id and byline to
     * Omniture and records the story in StoryTracker.
     */
    protected fun trackStorySelected(appNav: String = OmnitureService.AppNav.STORY_TAP.value) {
        currentItem?.let {
            omnitureService.trackStory(
                it.id.orEmpty(),
                activity?.getCurrentNewsByLine(it).orEmpty(),
                appNav
            )
            StoryTracker.track(currentItem, PhoenixApplication.appContext)
        }
    }

    /**
     * Restores the selection after the list is replaced. Cached data may scroll to the selected
     * item, but network data does not.
     */
    private fun updateIndex(listNews: List<IViewItem<*>>, source: DataSource) {
        if (currentItem != null) {
            canScroll = (source != DataSource.NETWORK)
            // Only News items are searched for. For example, if the previous story now sits at
            // index 4, that index is selected and stored; if it is gone, the selection falls back
            // to MINIMUM_LIST_POSITION.
            val index = if (currentItem is News) {
                listNews.indexOfFirst { it == currentItem }
            } else {
                -1
            }

            if (index != -1) {
                currentSectionListPosition = index.toOption()
                updateCurrentItemByPosition(index)
            } else {
                // On phones and on portrait tablets the fallback enters the default state, so the
                // first item is not highlighted.
                if (!isTablet() || (isTablet() && isPortrait())) {
                    isDefaultState = true
                }
                currentSectionListPosition = MINIMUM_LIST_POSITION.toOption()
                updateCurrentItemByPosition(MINIMUM_LIST_POSITION)
                // The current item is replaced with whatever now sits at the fallback position, so
                // tracking and the detail pane follow the new list.
                currentItem = sectionAdapter?.getItem(
                    currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }
                ) as News
            }

            if (isTablet() && listNews.isNotEmpty()) {
                showStoryDetailTablet(
                    state.sectionName,
                    listNews,
                    currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION },
                    false
                )
            }
        } else {
            // First load with no story chosen: the first position becomes current. Only landscape
            // tablets highlight it right away.
            currentSectionListPosition = MINIMUM_LIST_POSITION.toOption()
            currentItem =
                    sectionAdapter?.getItem(
                        currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }
                    ) as News
            if (isTablet()) {
                if (!isPortrait()) {
                    isDefaultState = false
                    updateCurrentItemByPosition(MINIMUM_LIST_POSITION)
                }
                if (listNews.isNotEmpty()) {
                    showStoryDetailTablet(
                        state.sectionName,
                        listNews,
                        currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION },
                        false
                    )
                }
            }
        }

        // Runs after the list changes so the drop-down height is recalculated.
        setSpinnerDropDownHeight()
    }

    private fun updateRecyclerView(
        news: Option<List<IViewItem<*>>>,
        dataSource: DataSource
    ) {
        // An absent Option and an empty list are both only logged; the adapter keeps its old
        // content.
        if (news.nonEmpty() && news.getOrElse { emptyList() }.isNotEmpty()) {
            var ads: Ads? = null
            // The list update waits for the ads configuration. If that fails, the update still
            // happens with null ads and the failure is logged.
            regularSectionViewModel.sectionAds
                .observeOn(SchedulerProvider.ui())
                ?.subscribe({
                    ads = it
                    updateSectionData(news, ads, dataSource)
                }, {
                    updateSectionData(news, ads, dataSource)
                    LogEntriesService.log(
                        getLogTag(),
                        "Empty Data Found.",
                        "No ads configuration available"
                    )
                })
        } else {
            LogEntriesService.log(
                getLogTag(),
                "Section Data Was Empty.",
                "None"
            )
        }
    }

    private fun updateSectionData(
        news: Option<List<IViewItem<*>>>,
        ads: Ads?,
        source: DataSource
    ) {
        // addAdsToNews runs right away on the calling thread because Single.just is eager. It
        // mutates the very list held in `news`, so the adapter below receives the list with the ad
        // appended. The cast requires that list to be mutable at runtime.
        compositeDisposable.add(
            Single.just(addAdsToNews(news.getOrElse { ArrayList() } as MutableList<IViewItem<*>>, ads))
                .subscribeOn(SchedulerProvider.newThread())
                .subscribe {
                    activity?.runOnUiThread {
                        news.map {
                            sectionAdapter?.updateSectionData(it)
                            // Only the visible, resumed fragment clears its selection and
                            // re-indexes, so hidden pages do not drive the tablet detail pane.
                            if (userVisibleHint && isResumed) {
                                unSelectStory(sectionAdapter)
                                if (it.isNotEmpty()) {
                                    updateIndex(it, source)
                                }
                            }
                        }
                    }
                }
        )
    }

    /**
     * Percentage is offset × 100 / (range − extent). Example: range 5000, extent 1000 and offset
     * 2000 give 2000 × 100 / 4000 = 50, which sends "Scroll 50%". Below 25 nothing is sent. The
     * 25, 50 and 75 bands send again on every call inside the band. When the content fits exactly,
     * the divisor is 0; an offset of 0 then gives NaN, which matches no branch. recyclerSection
     * must not be null.
     */
    fun calculateScrollPercentage(appPageLevel: OmnitureService.PageLevel) {
        val scrollExtent: Float = recyclerSection!!.computeVerticalScrollExtent().toFloat()
        val scrollOffset: Float =
            recyclerSection!!.computeVerticalScrollOffset().toFloat()
        val scrollableRange: Float =
            recyclerSection!!.computeVerticalScrollRange().toFloat() - scrollExtent
        val scrollPercentage = scrollOffset * 100f / scrollableRange
        when {
            scrollPercentage >= PERCENTAGE_25 && scrollPercentage < PERCENTAGE_50 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_25)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_50 && scrollPercentage < PERCENTAGE_75 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_50)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_75 && scrollPercentage < PERCENTAGE_100 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_75)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_100 -> {
                if (!didSendScroll_100) {
                    sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_100)
                    didSendScroll_100 = true
                }
            }
        }
    }

    /**
     * The section name is formatted before it is sent. requireContext throws if the fragment is
     * detached.
     */
    private fun sendOmnitureParams(
        appPageLevel: OmnitureService.PageLevel,
        userAction: String
    ) {
        omnitureService.trackPage(
            requireContext(),
            SectionNameFormatter.format(state.sectionName),
            "",
            appPageLevel,
            OMNITURE_ACTION_NAME,
            userAction
        )
    }

    /**
     * Applies the highlight and scroll again for the stored position, or for the minimum position
     * when none is stored.
     */
    fun changeViewPagerDefaultState() {
        updateCurrentItemByPosition(currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION })
    }

    /**
     * The result arrives through the same liveData observer as any other load.
     */
    fun retry(sectionId: String, sectionName: String, sectionUrl: String) {
        regularSectionViewModel.fetchSectionWithRetry(
            sectionId,
            sectionName,
            sectionUrl
        )
    }

    override fun disableFlags() {
        listener?.disableFlags()
    }

    /**
     * Stored in the view model instead of the fragment, so it outlives view recreation along with
     * the view model.
     */
    override val state: SectionState
        get() = viewModel.sectionState

    @Suppress("UNCHECKED_CAST")
    override val viewModel: SectionViewModel<SectionState>
        get() = regularSectionViewModel as SectionViewModel<SectionState>

    /**
     * The subsection adapter is built only when setSubSections has already filled subSections. The
     * section adapter starts empty and uses the market time zone from the view model.
     */
    override fun initSectionItemsView() {
        activity?.let {
            subSections?.let { subSections -> subsectionsAdapter = SubsectionsAdapter(it, subSections) }
        }

        sectionAdapter = SectionsAdapter(
            mutableListOf(),
            regularSectionViewModel.marketTimezone.value
        )

        sectionAdapter?.let {
            it.addListener(
                FlexibleAdapter.OnItemClickListener { _, pos ->
                    val newsItem = sectionAdapter?.getItem(pos) as? News
                    if (newsItem != null) {
                        if (activity is HomeActivity) {
                            (activity as HomeActivity).storyNavigation = true
                            (activity as HomeActivity).openFromDeepLink = false
                        }
                        // On a tablet, tapping the story that is already current selects it again
                        // without sending another tracking event.
                        if (isTablet() && currentItem == newsItem) {
                            selectStory(pos, newsItem)
                        } else {
                            selectStory(pos, newsItem)
                            trackStorySelected()
                        }
                        showStorySelected(pos, true)
                    }
                    true
                }
            )
        }
        recyclerSection?.adapter = sectionAdapter
        recyclerSection?.setHasFixedSize(true)

        // The layout manager is set only when both a context and a listener exist.
        context?.let { c ->
            listener?.let { l ->
                recyclerSection?.layoutManager = CenterLayoutManager(c, l, this)
            }
        }
    }

    /**
     * Sets canScroll to true first, so a later re-index may scroll to the stored story.
     */
    override fun loadSections() {
        canScroll = true
        loadSectionsContent { id, name, url ->
            regularSectionViewModel.updateSectionContent(
                id,
                name,
                url
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE -> {
                when (resultCode) {
                    // The detail activity returns the index the user ended on; the matching story
                    // is selected here and the section is tracked as NAVIGATION.
                    Activity.RESULT_OK -> if (data != null) {
                        val position =
                            data.getIntExtra("news_index_key", 0)
                        val newsItem = sectionAdapter?.getItem(position) as? News
                        if (newsItem != null) {
                            selectStory(position, newsItem)
                        }

                        if (activity is HomeActivity) {
                            val sectionName = state.sectionName
                            with(activity as HomeActivity) {
                                appNav = OmnitureService.AppNav.NAVIGATION
                                trackSectionSelected(name = sectionName, appNav = appNav)
                            }
                        }
                    }
                    // Result code 3 starts LaunchActivity and finishes the host activity.
                    3 -> {
                        startActivity(Intent(activity, LaunchActivity::class.java))
                        activity?.finish()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The arguments must hold all three keys as strings, or these casts throw. The host
        // context must implement SectionFragmentListener, or the last cast throws.
        state.sectionId = arguments?.get(SECTION_ID_KEY) as String
        state.sectionName = arguments?.get(SECTION_NAME_KEY) as String
        state.sectionUrl = arguments?.get(SECTION_URL_KEY) as String
        listener = context as SectionFragmentListener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The subsection adapter is rebuilt from the current activity; the list is redrawn and the
        // drop-down height is recalculated for the new screen size.
        activity?.let { subsectionsAdapter = SubsectionsAdapter(it, subSections ?: emptyList()) }
        sectionAdapter?.notifyDataSetChanged()
        setSpinnerDropDownHeight()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are registered with the fragment as lifecycle owner, so they last across
        // view recreation.
        onCreateObservers()
    }

    override fun onCreateObservers() {
        regularSectionViewModel.liveData.observe(
            this,
            Observer { sectionState ->
                isLoading = false
                // isLoading is cleared before dispatching, so a handler can start another load;
                // the refresh indicator stops afterwards whatever the outcome.
                handleResponse(
                    (sectionState as RegularSectionState).section,
                    handleGetSectionById,
                    handleError
                )
                swipeRefreshLayout?.isRefreshing = false
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The inflated view is cached in viewSaved and returned again on later calls, so the list
        // and spinner keep their state when the view is recreated.
        if (viewSaved == null) {
            viewSaved = inflater.inflate(R.layout.fragment_sections, container, false)
        }
        return viewSaved
    }

    override fun onDestroy() {
        // Drops the ads held for this section. After dispose, the composite disposes anything
        // added to it immediately.
        adViewManager.clearSection(state.sectionName)
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Checks connectivity on the io scheduler and handles the answer on the UI thread. When
     * connected it uses refreshSectionContent, while loadSections uses updateSectionContent. When
     * offline, or when the check fails, it shows the error message.
     */
    override fun reloadSections(canScrollToLastItem: Boolean) {
        compositeDisposable.add(
            serverConnectivity.checkInternetConnectivity()
                .observeOn(SchedulerProvider.ui())
                .subscribeOn(SchedulerProvider.io())
                .subscribe(
                    { isConnected ->
                        if (isConnected) {
                            canScroll = canScrollToLastItem
                            loadSectionsContent { id, name, url ->
                                regularSectionViewModel.refreshSectionContent(
                                    id,
                                    name,
                                    url
                                )
                            }
                        } else {
                            showErrorMessage()
                        }
                    },
                    { e ->
                        showErrorMessage()
                        LogEntriesService.log(
                            getLogTag(),
                            "Failed to Get Network.",
                            e.message ?: "Check internet connectivity error"
                        )
                    }
                )
        )
    }

    fun removeRecyclerPaddingBottom() {
        // All four padding values are set to zero, not only the bottom.
        recyclerSection.setPadding(0, 0, 0, 0)
        recyclerSection.invalidate()
    }

    /**
     * Leaves the default state, clears the old highlight, records position and item, then
     * highlights the item and scrolls to it if allowed.
     */
    fun selectStory(position: Int, item: News) {
        isDefaultState = false
        sectionAdapter?.clearSelection()
        currentSectionListPosition = position.toOption()
        currentItem = item
        updateCurrentItemByPosition(position)
    }

    override fun setSubSections() {
        arguments?.let { args ->
            val section =
                PhoenixApplication.sections[args.getString(SECTION_NAME_KEY)]
            subSections = if (section is RegularSection) {
                section.subSections
                    .toOption()
                    .filter { it.size > 1 }
                    .getOrElse { emptyList() }
            } else {
                emptyList()
            }
        }
    }

    override fun setUpAds() {
        // Only the visible, resumed fragment clears its old ad views and asks the host to set up
        // ads for this section.
        if (userVisibleHint && isResumed) {
            viewSaved?.findViewById<RelativeLayout>(R.id.adsSectionItemLayout)?.removeAllViews()
            listener?.setUpAds(state.sectionName)
        }
    }

    override fun setupSubSectionsSpinner() {
        subSections?.let { ss ->
            if (ss.isNotEmpty()) {
                subsectionsSpinner?.setPopupBackgroundResource(R.color.white)
                subsectionsSpinner?.visibility = View.VISIBLE

                // subsectionsAdapter comes from initSectionItemsView, which must run first for the
                // spinner to have content.
                subsectionsSpinner?.adapter = subsectionsAdapter
                setSpinnerListener()

                // The drop-down height is only limited on API 23 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setSpinnerDropDownHeight()
                }
            }
        }
    }

    fun showStoryDetailTablet(
        sectionName: String?,
        sectionList: List<IViewItem<*>>,
        listPosition: Int,
        isItemClicked: Boolean
    ) {
        // Casts the activity to HomeActivity. Nothing is shown while the story was opened from a
        // deep link.
        if (!(activity as HomeActivity).openFromDeepLink) {
            listener?.showStoryDetailFragment(
                sectionName, sectionList, listPosition,
                isItemClicked
            )
        }
    }

    fun showStorySelected(position: Int, isItemClicked: Boolean) {
        // Tablets show the pane with the adapter's items and the stored position, and portrait
        // tablets also notify the listener of the position. Phones open the detail activity
        // instead.
        if (isTablet()) {
            if ((sectionAdapter?.currentItems as MutableList<IViewItem<*>>).isNotEmpty()) {
                showStoryDetailTablet(
                    viewModel.sectionState.sectionName, sectionAdapter?.currentItems as MutableList<IViewItem<*>>,
                    currentSectionListPosition.getOrElse { MINIMUM_LIST_POSITION }, isItemClicked
                )
            }
            if (isPortrait()) {
                listener?.onSectionSelected(position)
            }
        } else {
            showStoryDetail()
        }
    }

    override fun updateCurrentItemByPosition(position: Int) {
        // Positions at or past the item count are ignored, as are items that are not News.
        if (position < (this.sectionAdapter?.getItemCount() ?: 0)) {
            val newsItem: News? = sectionAdapter?.getItem(position) as? News
            if (newsItem != null) {
                currentSectionListPosition = position.toOption()
                updateCurrentItemState(newsItem, position)
            }
        }
    }

    override fun updateCurrentItemState(itemToSelect: News, position: Int) {
        // In the default state the item becomes current without being highlighted; scrolling
        // happens only when canScroll is set.
        if (!isDefaultState) {
            sectionAdapter?.selectAt(itemToSelect, position)
        }

        if (canScroll) {
            recyclerSection?.smoothScrollToPosition(position)
        }
    }

    /**
     * Selects the story at the given position without tracking it or opening the detail view.
     */
    fun updateSelectedStoryOnTablet(position: Int) {
        val newsItem: News? = sectionAdapter?.getItem(position) as? News
        if (newsItem != null) {
            selectStory(position, newsItem)
        }
    }

    override fun updateTimestamps() {
        // Passes the activity as payload so that items can rebind only their timestamps; with no
        // adapter the call does nothing.
        val size = sectionAdapter?.getItemCount() ?: 1
        sectionAdapter?.notifyItemRangeChanged(0, size, activity)
    }

    /**
     * Implemented by the host context, as the cast in onAttach requires; the fragment uses it for
     * flags, ads, the tablet detail pane and section selection.
     */
    interface SectionFragmentListener {
        fun disableFlags()
        fun enableFlags()
        fun tapSectionHeader(sectionName: String?)
        fun updateCurrentStoryDetailViewPagerItem(
            sectionName: String?,
            listPosition: Int,
            newsList: List<IViewItem<*>>
        )

        fun updateStoryDetailViewPagerItems(
            sectionName: String?, newsList: List<IViewItem<*>>
        )

        fun moveToSection(sectionName: String?)
        fun setUpAds(currentSectionName: String)
        fun showStoryDetailFragment(
            currentSectionName: String?, sectionList: List<IViewItem<*>>,
            listPosition: Int, isItemClicked: Boolean
        )

        fun onSectionSelected(position: Int)
    }
}

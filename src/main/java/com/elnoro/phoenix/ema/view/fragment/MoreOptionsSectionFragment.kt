/*
 * Shows a section's more-options entries as a two-column grid with optional header groups, and
 * opens a tapped entry in the in-app browser. loadSections asks EEditionViewModel for the options,
 * and the state LiveData observed since onCreate routes the answer through handleEEditionState
 * into updateItem, then handleResponse with handleData or handleError. Print-edition taps fetch
 * the e-edition instead, and the same observer then opens its URL, starts sign-in or hands errors
 * to the shared HomeViewModel. initSectionItemsView must run before any fetched data arrives,
 * because the lateinit adapter it creates is touched there. isLoading blocks a second fetch until
 * updateItem clears it.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import arrow.core.Option
import arrow.core.getOrElse

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.handleResponse
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.section.EEditionState
import com.elnoro.phoenix.ema.viewmodel.section.EEditionViewModel
import com.elnoro.phoenix.ema.viewmodel.section.HandleEEditionError as HandleEEditionErrorState
import com.elnoro.phoenix.ema.viewmodel.section.EEditionMoreOptions as MoreOptionsState
import com.elnoro.phoenix.ema.viewmodel.section.OpenUrlInApp as OpenUrlInAppState
import com.elnoro.phoenix.ema.viewmodel.section.ResetEEditionState
import com.elnoro.phoenix.ema.viewmodel.section.SectionState
import com.elnoro.phoenix.ema.viewmodel.section.SectionViewModel

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The host context must implement MoreOptionSectionFragmentListener, because onAttach casts to it
 * without a check.
 */
class MoreOptionsSectionFragment : BaseSectionFragment() {

    /**
     * Koin's viewModel is scoped to this fragment, while sharedViewModel is the activity-scoped
     * HomeViewModel that other screens of the same activity also see.
     */
    private val moreOptionsSectionViewModel by viewModel<EEditionViewModel>()
    private val homeViewModel by sharedViewModel<HomeViewModel>()

    /**
     * Created in initSectionItemsView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var moreOptionsListAdapter: FlexibleAdapter<IFlexible<*>>
    /**
     * Null until onAttach, so showAds and showMoreOptionTabletView calls before attach do nothing.
     */
    private var listener: MoreOptionSectionFragmentListener? = null

    /**
     * Success callback for handleResponse: hides the no-connection view, refills the grid and,
     * only if the host is a HomeActivity, lets it track the section.
     */
    private val handleData: (Option<List<MoreOptionsItem>>) -> Unit = { moreOptions ->
        requireView().findViewById<View>(R.id.noConnectionItem).visibility = View.GONE
        updateGridView(moreOptions)
        (activity as? HomeActivity)?.trackSectionFromFragment()
    }

    /**
     * A null exception is ignored and every other one is logged locally, but only an ApiException
     * shows the no-connection view and is sent to LogEntriesService.
     */
    private val handleError: (Exception?) -> Unit = {
        if (it != null) {
            logError(getLogTag(), it.message.toString())
            when (it) {
                is ApiException -> {
                    requireView().findViewById<View>(R.id.noConnectionItem).visibility = View.VISIBLE
                    LogEntriesService.log(
                        getLogTag(),
                        "Failure to Retrieve Section Data.",
                        it.message.toString()
                    )
                }
            }
        }
    }

    /**
     * updateItem handles MoreOptionsState from fetchMoreOptions, while the other three states
     * follow a print-edition fetch started in showMoreOptionInBrowser.
     */
    private fun handleEEditionState(state: EEditionState) {
        when (state) {
            is MoreOptionsState -> updateItem(state)
            ResetEEditionState -> openSignIn()
            is OpenUrlInAppState -> openUrl(state.url)
            is HandleEEditionErrorState -> homeViewModel.handleError(state.throwable)
        }
    }

    private fun openSignIn() {
        // A detached fragment has no activity, so sign-in is silently skipped.
        activity?.let {
            val intent = SignInActivity.newIntent(it, false)
            // Started from the activity, so the sign-in result goes to the
            // activity's onActivityResult, not this fragment's.
            it.startActivityForResult(intent, HomeActivity.REQUEST_CODE_SIGN_IN)
        }
    }

    private fun openUrl(url: String) {
        // Hides the loader that showMoreOptionInBrowser showed before fetching the
        // e-edition.
        homeViewModel.showLoader(false)
        context?.let {
            InAppBrowser.open(url, it, "")
        }
    }

    /**
     * The click listener passes the entry's title as both name and title, so name is never the raw
     * item name here.
     */
    private fun showMoreOptionInBrowser(
        name: String,
        url: String,
        title: String,
        type: String
    ) {
        // Print-edition entries never open their own URL. They show the loader and fetch the
        // e-edition, and the result comes back through the observer as OpenUrlInAppState,
        // MoreOptionsState, ResetEEditionState or an error state.
        if (type == "print_edition") {
            homeViewModel.showLoader(true)
            moreOptionsSectionViewModel.fetchEEdition()
        } else {
            // A name equal to "eEdition" becomes the app_name string, a space and the
            // print_edition string; any other name is used unchanged as the browser title.
            val overrideName: String =
                if (name == "eEdition") getString(com.kansascity.extratime.R.string.app_name) + " " + getString(com.kansascity.extratime.R.string.print_edition) else name
            // Missing arguments or a missing key give an empty section name for tracking.
            val sectionName: String = arguments?.getString(SECTION_NAME_KEY) ?: ""
            context?.let {
                val modifiedUrl = SectionNameFormatter.format(url)
                omnitureService.trackEvent(
                    it,
                    sectionName,
                    title,
                    OmnitureService.PageLevel.Section,
                    "appexternallink",
                    "External Link",
                    mapOf("appnav" to "Navigation")
                )
                InAppBrowser.open(modifiedUrl, it, overrideName)
            }
        }
    }

    /**
     * An item without sub-items becomes one entry only when url, name and type are all non-null,
     * and is otherwise dropped. An item with sub-items adds no entry of its own. Each complete
     * sub-item becomes an entry under a header named after its parent. For example, A with no
     * sub-items plus B with three sub-items, one lacking a url, gives three entries: A and two
     * under header B. None gives an empty list.
     */
    private fun transformMoreOptionsItemToMoreOptionsListItem(moreOptions: Option<List<MoreOptionsItem>>): List<MoreOptionsListItem> {

        val moreOptionsListItem = mutableListOf<MoreOptionsListItem>()

        moreOptions.getOrElse { emptyList() }.forEach { moreOptionsItem ->

            if (moreOptionsItem.moreOptionsSubItem.isNullOrEmpty()) {
                moreOptionsItem.url?.let { url ->
                    moreOptionsItem.name?.let { name ->
                        moreOptionsItem.type?.let { type ->
                            moreOptionsListItem.add(MoreOptionsListItem(url, name, type))
                        }
                    }
                }
            } else {
                // One header object is shared by every entry of the group, so the adapter puts
                // them all under the same header. Its name may be null.
                val moreOptionsHeaderListItem = MoreOptionsHeaderListItem(moreOptionsItem.name)

                // Null sub-items and incomplete ones are skipped, so a group with no complete
                // sub-item adds nothing, not even its header.
                moreOptionsItem.moreOptionsSubItem.forEach { subItem ->
                    subItem?.url?.let { url ->
                        subItem.name?.let { name ->
                            subItem.type?.let { type ->
                                val moreOptionsSubListItem = MoreOptionsListItem(url, name, type)
                                moreOptionsSubListItem.header = moreOptionsHeaderListItem
                                moreOptionsListItem.add(moreOptionsSubListItem)
                            }
                        }
                    }
                }
            }
        }

        return moreOptionsListItem
    }

    private fun updateGridView(moreOptions: Option<List<MoreOptionsItem>>) {

        // None leaves the current grid untouched and only logs, whereas Some of an empty list
        // clears the grid.
        if (moreOptions.isDefined()) {
            moreOptionsListAdapter.updateDataSet(transformMoreOptionsItemToMoreOptionsListItem(moreOptions))
        } else {
            LogEntriesService.log(getLogTag(), "Section Data Was Empty.", "None")
        }

        // The tablet side view is requested only when this page is visible to the user, resumed
        // and on a tablet.
        if (userVisibleHint && isResumed && isTablet()) {
            showTabletView()
        }
    }

    /**
     * The spinner and isLoading are cleared before the result is examined, so a later loadSections
     * can fetch again even after an error.
     */
    private fun updateItem(state: MoreOptionsState) {
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }
        isLoading = false

        handleResponse(state.options, handleData, handleError)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as MoreOptionSectionFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing in onCreate with the fragment as owner registers once per fragment instance,
        // not once per created view.
        onCreateObservers()
    }

    override fun onCreateObservers() {

        // With no activity yet, no observer is registered and fetched states are never handled.
        activity?.let {
            moreOptionsSectionViewModel.getEEditionState().observe(this, Observer { state ->
                state?.let { handleEEditionState(it) }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // viewSaved keeps the first inflated layout, so recreating the view reuses it along with
        // its list.
        if (viewSaved == null) {
            viewSaved = inflater.inflate(R.layout.fragment_more_options_section, container, false)
        }
        return viewSaved
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            // Pull-to-refresh is off, and the layout only serves as a spinner that the code
            // toggles.
            swipeRefreshLayout.isEnabled = false
    }

    override fun disableFlags() {}

    override val state: SectionState get() = viewModel.sectionState

    @Suppress("UNCHECKED_CAST")
    override val viewModel: SectionViewModel<SectionState> get() = moreOptionsSectionViewModel as SectionViewModel<SectionState>

    override fun initSectionItemsView() {
        moreOptionsListAdapter = FlexibleAdapter(emptyList())
        moreOptionsListAdapter.setDisplayHeadersAtStartUp(true)
        // Only MoreOptionsListItem taps act, so headers and entries with a null title do nothing,
        // yet every tap is reported as handled by returning true.
        moreOptionsListAdapter.addListener(object : FlexibleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int): Boolean {
                val flexibleItem = moreOptionsListAdapter.getItem(position)
                if (flexibleItem is MoreOptionsListItem) {
                    flexibleItem.title?.let {
                        showMoreOptionInBrowser(it, flexibleItem.url, flexibleItem.title ?: "", flexibleItem.type)
                    }
                }
                return true
            }

        })
        requireView().findViewById<RecyclerView>(R.id.gridSection).adapter = moreOptionsListAdapter
        // Each item chooses its own span out of two columns, so headers can take the full row
        // while entries sit two to a row. The !! throws if no item exists at the position.
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return moreOptionsListAdapter.getItem(position)!!.getSpanSize(2, position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.gridSection).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.gridSection).isNestedScrollingEnabled = false
    }

    override fun loadSections() {

        // While a fetch is pending, repeated calls return at once.
        if (!isLoading) {
            // A missing section id arrives as the literal text "null"
            if (state.sectionId == "null") {
                // A missing id only stops the spinner on the UI thread, without fetching or
                // setting isLoading.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.isRefreshing = false
                        }
                    }
                })
            } else {
                // Set before the fetch, and cleared only in updateItem when the result arrives.
                isLoading = true
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The spinner is shown only when moreOptionsListAdapter.isEmpty() holds.
                        if (moreOptionsListAdapter.isEmpty()) {
                            val swipeRefreshLayout =
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.isRefreshing = true
                            }
                        }
                    }
                })
                // The result arrives through the observer as MoreOptionsState and goes to
                // updateItem.
                moreOptionsSectionViewModel.fetchMoreOptions()
            }
        }
    }

    override fun reloadSections(canScrollToLastItem: Boolean) {}

    override fun setSubSections() {}

    override fun setUpAds() {
        listener?.showAds(state.sectionName)
    }

    /**
     * Public, and also called from updateGridView once data arrives on a visible tablet page.
     */
    fun showTabletView() {
        listener?.showMoreOptionTabletView(state.sectionName)
    }

    /**
     * The more-options grid has no subsections, current item or timestamps, so these base-class
     * hooks and the ones above stay empty.
     */
    override fun setupSubSectionsSpinner() {}

    override fun updateCurrentItemByPosition(position: Int) {}

    override fun updateCurrentItemState(itemToSelect: News, position: Int) {}

    override fun updateTimestamps() {}

    /**
     * The host implements this interface, and onAttach relies on that by casting the context to
     * it.
     */
    interface MoreOptionSectionFragmentListener {
        fun showAds(sectionName: String)
        fun showMoreOptionTabletView(title: String?)
    }
}

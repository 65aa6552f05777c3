/*
 * Provides the shared base for section list fragments. The companion picks
 * MoreOptionsSectionFragment or SectionFragment and passes the section id, name and URL as
 * arguments. On the first onViewCreated it restores saved list positions, the selected News item
 * and the default-state flag, then calls the subclass hooks that build views, the spinner and ads.
 * Each resume shows the refresh indicator and calls loadSections, and a pull-to-refresh calls
 * disableFlags and then reloadSections(false). List positions are keyed by state.sectionName in a
 * map that is saved with the instance state.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.viewmodel.section.SectionState
import com.elnoro.phoenix.ema.viewmodel.section.SectionViewModel
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import com.elnoro.phoenix.ema.viewmodel.home.NetworkAvailability

import org.koin.android.ext.android.inject

@Suppress("PropertyName")
abstract class BaseSectionFragment : Fragment() {
    companion object {
        const val SECTION_ID_KEY = "section_id_key"
        const val SECTION_NAME_KEY = "section_name_key"
        const val SECTION_URL_KEY = "section_url_key"
        lateinit var sectionId: String
        const val MAP_POSITION = "mapPosition"
        const val CURRENT_ITEM = "currentItem"
        const val IS_DEFAULT_STATE = "isDefaultStateValue"

        /**
         * Returns a MoreOptionsSectionFragment only when the id is exactly "More Options". A null
         * URL is stored as an empty string, so SECTION_URL_KEY always holds a string.
         */
        fun getInstance(sectionId: String, sectionName: String, sectionUrl: String?): BaseSectionFragment {
            val sectionFragment = if (sectionId == "More Options") {
                MoreOptionsSectionFragment()
            } else {
                SectionFragment()
            }
            val bundle = Bundle()

            bundle.putString(SECTION_ID_KEY, sectionId)
            bundle.putString(SECTION_NAME_KEY, sectionName)
            bundle.putString(SECTION_URL_KEY, sectionUrl ?: "")
            sectionFragment.arguments = bundle
            return sectionFragment
        }
    }

    /**
     * Subclasses supply the state whose section name keys the position map and whose id, name and
     * URL are saved in onSaveInstanceState.
     */
    abstract val viewModel: SectionViewModel<SectionState>
    abstract val state: SectionState
    /**
     * This is the position used on a tablet in landscape when the current section has no stored
     * position, and subclasses may override it.
     */
    open val MINIMUM_LIST_POSITION = 0

    protected var isLoading: Boolean = false
    protected var isErrorDisplaying: Boolean = false
    protected var viewSaved: View? = null
    protected val omnitureService: OmnitureService by inject()

    protected var canScroll: Boolean = true
    var isRefreshing = false
    var currentItem: News? = null
    var isDefaultState = true

    /**
     * Maps a section name to its last list position. The map is saved under MAP_POSITION and
     * restored in onViewCreated.
     */
    private var mapListPosition = HashMap<String, Int>()
    /**
     * This stays true until the first onViewCreated finishes, so a later view creation on the same
     * instance skips all setup.
     */
    private var reDraw = true

    abstract fun onCreateObservers()
    abstract fun disableFlags()
    abstract fun loadSections()
    abstract fun reloadSections(canScrollToLastItem: Boolean)
    abstract fun setupSubSectionsSpinner()
    abstract fun setUpAds()
    abstract fun initSectionItemsView()
    abstract fun setSubSections()
    abstract fun updateCurrentItemByPosition(position: Int)
    abstract fun updateCurrentItemState(itemToSelect: News, position: Int)
    abstract fun updateTimestamps()

    override fun onPause() {
        isLoading = false
        canScroll = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The indicator is turned on before every load, and nothing in this class turns it off
        // again.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        loadSections()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(MAP_POSITION, mapListPosition)
        // putSerializable requires News to be Serializable for the selected item to survive
        // recreation.
        outState.putSerializable(CURRENT_ITEM, currentItem)
        outState.putBoolean(IS_DEFAULT_STATE, isDefaultState)
        outState.putString(SECTION_ID_KEY, state.sectionId)
        outState.putString(SECTION_NAME_KEY, state.sectionName)
        outState.putString(SECTION_URL_KEY, state.sectionUrl)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (reDraw) {
            setSubSections()
            setupRefreshLayout()
            // Without saved state the map starts empty.
            mapListPosition = Option.fromNullable(savedInstanceState?.getSerializable(MAP_POSITION))
                    .getOrElse { HashMap<String, Int>() } as HashMap<String, Int>
            currentItem = savedInstanceState?.getSerializable(CURRENT_ITEM) as News?
            isDefaultState = savedInstanceState?.run {
                getBoolean(IS_DEFAULT_STATE)
            } ?: true
            // The subclass hooks run after the restoration above, so they see the restored
            // position map, item and flag.
            initSectionItemsView()
            setupSubSectionsSpinner()
            setUpAds()
            reDraw = false
        }
    }

    /**
     * Clears the selection on the UI thread, and does nothing when the fragment has no activity or
     * the adapter is null.
     */
    fun unSelectStory(sectionAdapter: SectionsAdapter?) {
        activity?.runOnUiThread {
            sectionAdapter?.clearSelection()
        }
    }

    private fun executeRefreshAction() {
        disableFlags()
        reloadSections(false)
    }

    private fun setupRefreshLayout() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setColorSchemeResources(R.color.blue)
        // A pull marks isRefreshing, reloads without scrolling to the last item and clears
        // HomeActivity's deep-link flag.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            isRefreshing = true
            executeRefreshAction()
            (activity as? HomeActivity)?.openFromDeepLink = false
        }
    }

    /**
     * Helps to update data in vertical layout when change to horizontal mode on tablet
     *
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only on a tablet in landscape while the fragment is visible and resumed. For
        // example, if no position is stored for the section, MINIMUM_LIST_POSITION (0) is stored
        // and updateCurrentItemByPosition(0) is called.
        if (isTablet() && !isPortrait() && userVisibleHint && isResumed) {
            isDefaultState = false
            val position = currentSectionListPosition.getOrElse {
                currentSectionListPosition = Some(MINIMUM_LIST_POSITION)
                MINIMUM_LIST_POSITION
            }
            updateCurrentItemByPosition(position)
        }
    }

    /**
     * Reading gives None when the current section has no entry. Writing None stores 0, so after
     * any write a read returns Some.
     */
    protected var currentSectionListPosition: Option<Int>
        get() = mapListPosition[state.sectionName].toOption()
        set(currentPosition) {
            mapListPosition[state.sectionName] = currentPosition.getOrElse { 0 }
        }

    /**
     * Only a HomeActivity host shows the error and sets isErrorDisplaying, and any other host
     * leaves both unchanged.
     */
    protected fun notifyActivityErrorDisplays(exception: GenericException, currentSectionName: String) {
        if (activity is HomeActivity) {
            (activity as HomeActivity).showErrorDisplay(exception, currentSectionName)
            this.isErrorDisplaying = true
        }
    }

    /**
     * Reports the network as unavailable to a HomeActivity host and does nothing under other
     * hosts.
     */
    protected fun showErrorMessage() {
        if (activity is HomeActivity) {
            (activity as HomeActivity).handleNetworkAvailability(NetworkAvailability(false))
        }
    }
}

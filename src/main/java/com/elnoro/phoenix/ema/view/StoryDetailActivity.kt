/*
 * Shows a swipeable pager of stories. The list comes either from the static newsList that the
 * caller fills before launch, or from a single story loaded by id through
 * StoryDetailActivityViewModel. Two LiveData streams drive the screen: story states (reload,
 * loaded news, ad config, close) from the activity view model, and adhesion-banner states from
 * SharedStoryDetailViewModel, which also receives the banner's ad events. The banner is made
 * visible only after a ResumeState arrives, and earlier show requests are held in a pending flag.
 * Share results coming back from the pager are tracked and then started.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.emptyString
import com.elnoro.phoenix.ema.util.common.fadeOut
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdhesionState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsHiddenState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsLoadState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsStatusState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsVisibleState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.CloseState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NewsLoadedState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ReloadState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ResumeState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailState
import kotlinx.android.synthetic.main.activity_story_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoryDetailActivity :
    AppCompatActivity(),
    StoryDetailFragment.StoryDetailFragmentActions,
    StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions,
    View.OnClickListener
{

    private val storyDetailActivityViewModel: StoryDetailActivityViewModel by viewModel()
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by viewModel()
    private var sectionTitle: String = String.emptyString()
    // Lazy, so the launch intent is read only on first use, after the activity has been created
    // with it.
    private val isSingleStory by lazy { intent.getBooleanExtra("is_single_story", false) }
    private val isOpenedFromSeriesList by lazy { intent.getBooleanExtra(
        "is_opened_from_series_list", false) }
    // Current pager position: it starts from news_index_key, is updated by the pager callback, and
    // is handed back to the caller on back.
    private var newsIndex = 0
    private var adView: PublisherAdView? = null
    // adsPending and resumed work together: showAdhesionAds sets adsPending until markResumed
    // runs, and markResumed then replays the show.
    private var adsPending = false
    private var resumed = false

    companion object {
        var lastSectionTitle: String? = null
            private set
        var lastStoryTitle: String? = null
            private set
        var lastPageTitle: String? = null
            private set
        /**
         * Static, so it outlives any one instance; a launch without load_news_id_key relies on it
         * already holding items.
         */
        var newsList: List<FlexibleSectionItem<*>> = emptyList()
    }

    // Forwards banner ad events to the shared view model, whose answers come back through
    // handleAdState.
    private val adListener = object : AdListener() {

        override fun onAdFailedToLoad(errorCode: Int) {
            sharedStoryDetailViewModel.onAdFailed()
        }

        override fun onAdLoaded() {
            sharedStoryDetailViewModel.onAdLoaded()
        }

        override fun onAdOpened() {
            sharedStoryDetailViewModel.onAdOpened()
        }
    }

    override fun resizeStoryDetailFragment() {
        //Don't care
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)

        // A single story on a tablet starts with the banner hidden; this also clears any pending
        // show.
        if (isTablet() && isSingleStory) {
            hideAdhesionAds()
        }

        // With no network nothing is loaded and no fragment is added, but the observers below are
        // still attached and config is still requested.
        if (AndroidCommons.isNetworkAvailable) {
            if (intent.getStringExtra("load_news_id_key") != null) {
                showLoadingIndicator()
                // The loading indicator stays up until a NewsLoadedState arrives, and onNewsLoaded
                // then wraps that one story into newsList.
                storyDetailActivityViewModel.loadNews(intent
                    .getStringExtra("load_news_id_key"), intent
                    .getStringExtra("section_title_key"), isOpenedFromSeriesList)
            } else {
                // If there is no id and no list, the activity finishes with result code 3 and
                // shows nothing.
                if (newsList.isEmpty()) {
                    setResult(3)
                    this.finish()
                } else {
                    setContent()
                }
            }
        }
        // LiveData hands an observer its latest value once the activity is started, so states
        // emitted before these calls still reach the handlers.
        storyDetailActivityViewModel.state.observe(this, Observer {
            handleStoryState(it)
        })
        sharedStoryDetailViewModel.state.observe(this, Observer {
            handleAdState(it)
        })
        storyDetailActivityViewModel.loadConfig()
    }

    private fun resetTotalPages() {
        sharedStoryDetailViewModel.resetTotalPages()
    }

    private fun setContent() {
        hideLoadingIndicator()
        // A missing section title becomes an empty string, which is also used in the ad request
        // and in title updates.
        sectionTitle = intent.getStringExtra("section_title_key") ?: ""
        newsIndex = intent.getIntExtra("news_index_key", 0)
        intent.getBooleanExtra("open_from_deeplink_key", false)
        // The pager always gets true for its fourth flag, and isSingle comes from the launch
        // intent.
        showStoryFragment(sectionTitle, newsList, newsIndex, isSingleStory)
        storyDetailActivityViewModel.setAdRefreshStateAdded()
    }

    override fun onBackPressed() {
        // Only multi-story lists return a result, namely RESULT_OK with the last viewed index;
        // single stories leave the result untouched.
        if (!isSingleStory) {
            val intent = Intent()
            intent.putExtra("news_index_key", newsIndex)
            setResult(Activity.RESULT_OK, intent)
        }

        super.onBackPressed()
    }

    // A landscape full-screen video hides both the toolbar and the banner container, and leaving
    // it makes both visible again.
    override fun onFullScreenRotation(landscapeVideo: Boolean) {
        storyDetailActivityToolbar.visibility = if (landscapeVideo) View.GONE else View.VISIBLE
        storyAdhesionAdsContainer.visibility = if (!landscapeVideo) View.VISIBLE else View.GONE
    }

    override fun onPause() {
        // The ad view is paused before the activity pauses and resumed after it resumes, and the
        // ad refresh state follows each change.
        adView?.pause()
        super.onPause()
        storyDetailActivityViewModel.setAdRefreshStatePause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        storyDetailActivityViewModel.setAdRefreshStateResume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View) {
        // Any view using this activity as its click listener acts as the back action.
        onBackPressed()
    }

    override fun updateCurrentSectionListItem(position: Int) {
        newsIndex = position
        refreshSectionTitle()
    }

    private fun loadAdsIfEnabled(ads: Ads?) {
        // Ads are created only on phones, so on tablets adView stays null and the lifecycle calls
        // on it do nothing.
        if (!isTablet()) {
            LogEntriesService.logInfo
                .invoke("StoryDetailActivity", "Loading ads")
            applyAds(ads)
            sharedStoryDetailViewModel.configureAds(ads, sectionTitle)
        }
    }

    private fun markResumed() {
        resumed = true
        // Replays a show request that arrived before the resume signal.
        if (adsPending) {
            showAdhesionAds()
            adsPending = false
        }
    }

    private fun hideAdhesionAds() {
        // Clearing the pending flag keeps a later ResumeState from showing a banner that was
        // hidden in the meantime.
        adsPending = false
        storyAdhesionAdsContainer.visibility = View.GONE
    }

    private fun showAdhesionAds() {
        // Before ResumeState the container is not touched; the request is only remembered.
        if (resumed) {
            storyAdhesionAdsContainer.visibility = View.VISIBLE
        } else {
            adsPending = true
        }
    }

    private fun hideLoadingIndicator() {
        loading_indicator.fadeOut()
    }

    private fun showLoadingIndicator() {
        loading_indicator.visibility = View.VISIBLE
    }

    private fun showStoryFragment(title: String?, data: List<FlexibleSectionItem<*>>, position: Int, isSingle: Boolean) {
        val fragment = StoryDetailViewPagerFragment.getInstance(title.toString(), data, position, true, isSingle)

        val transaction = supportFragmentManager.beginTransaction()
        // Replace rather than add, so a second setContent swaps out the existing pager instead of
        // stacking another one; the tag is the section title.
        transaction.replace(R.id.storyDetailFragmentContainer, fragment, title.toString())
        transaction.commit()
    }

    private fun restartLaunchActivity() {
        //close current Activity and start the launch Activity in a new task
        finish()
        val launchIntent = Intent(this, LaunchActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the existing task, so the launch activity starts as the
        // root of a fresh task.
        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(launchIntent)
    }

    private fun refreshSectionTitle() {
        sharedStoryDetailViewModel.updateSectionTitle(sectionTitle)
    }

//<editor-fold desc="Ads">
    private fun applyAds(ads: Ads?) {
        ads?.let {
            // Only enabled == true counts, so null is treated as disabled. Both ad unit ids and
            // the tablet flag go to AdsUtils, and the request carries the section title and
            // "story".
            if (it.enabled == true) {
                adView = AdsUtils.createAdView(this, it.admob?.tablet?.adUnitId, it.admob?.phone?.adUnitId, isTablet())
                adView?.adListener = adListener

                val adBuilder = AdsUtils.createAdRequestBuilder(
                    sectionTitle,
                    "story"
                )
                adView?.loadAd(adBuilder.build())

                // Adding the view does not make it visible; the container's visibility is set only
                // by the adhesion state handlers.
                storyAdhesionAdsContainer.addView(adView)
            }
        }
    }
//</editor-fold>

    private fun handleStoryState(state: StoryDetailState?) {
        when (state) {
            ReloadState -> resetTotalPages()
            is NewsLoadedState -> onNewsLoaded(state.news)
            is AdsLoadState -> loadAdsIfEnabled(state.ads)
            is CloseState -> restartLaunchActivity()
            // CloseState throws this screen away and restarts the app from the launch activity.
            null -> logError(logTag, "data should not be null")
        }
    }

    private fun onNewsLoaded(news: News) {
        newsList = listOf(news)
        setContent()
    }

    private fun handleAdState(state: AdhesionState?) {
        when (state) {
            is AdsStatusState -> handleAdsStatus(state)
            is AdsVisibleState -> showAdhesionAds()
            ResumeState -> markResumed()
            AdsHiddenState -> hideAdhesionAds()
            null -> logError(logTag, "data should not be null")
            else -> Unit
        }
    }

    private fun handleAdsStatus(status: AdsStatusState) {
        // The banner is shown only when isAdsEnabledConfig is false and the screen is not a single
        // story on a tablet. Example: a phone with false shows it, a tablet single story with
        // false hides it, and true hides it everywhere.
        if (!status.isAdsEnabledConfig && (!isTablet() || !isSingleStory)) {
            showAdhesionAds()
        } else {
            hideAdhesionAds()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Track and start the Activity returned in the result intent
            StoryDetailViewPagerFragment.SHARE_REQUEST_CODE -> {
                // The returned intent names the share target the user chose; without a component
                // it is neither tracked nor started.
                val component = data?.component
                if (data != null && component != null && !TextUtils.isEmpty(component.flattenToShortString())) {
                    val sectionTitle = data.extras?.getString("currentSectionTitle") ?: ""
                    val storyTitle = data.extras?.getString("storyTitle") ?: ""
                    val params = data.extras?.getSerializable("params") as HashMap<String, String>
                    val sectionTitleFormatted = SectionNameFormatter.getFormattedSectionName(sectionTitle)
                    val shareSource = component.packageName

                    // Example: a share from the section named PhoenixApplication.homeSectionName
                    // is tracked at Home level; any other title, including empty, is tracked at
                    // Section level.
                    val level = when(sectionTitle) {
                        PhoenixApplication.homeSectionName -> OmnitureService.PageLevel.Home
                        else -> OmnitureService.PageLevel.Section
                    }

                    // Track omniture
                    storyDetailActivityViewModel.track(
                        pageTitle = sectionTitleFormatted,
                        storyTitle = storyTitle,
                        pageLevel = level,
                        module = shareSource,
                        params = params
                    )

                    // Tracking runs first, then the chosen share target is launched with the
                    // returned intent itself.
                    startActivity(data)
                }
            }
        }
    }
}

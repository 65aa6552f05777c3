/*
 * Shows one news story from a section list. It inflates a text or media layout, sizes and animates
 * the lead asset area as the collapsing app bar scrolls, and loads the story body into a web view
 * through StoryDetailBaseUI. The story comes from the arguments Bundle, which is read in onCreate
 * and again in onViewCreated before any view work that depends on it. StoryDetailViewModel emits
 * content, gallery or video data, which handleViewData routes to the matching screen. The
 * activity-scoped SharedStoryDetailViewModel emits paywall and stop-panel states, which swap a
 * child fragment into stop_paywall_container. The host must implement StoryDetailFragmentActions,
 * and the inflated view is kept in viewSaved for reuse until onDestroy tears down its web view.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import arrow.core.toOption
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.analytics.toAnalyticsPayload
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.emptyString
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.common.logTag
import com.elnoro.phoenix.ema.util.ui.NewsTypeHelper
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.MainStageAreaView
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdhesionState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsStatusState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdsVisibleState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.GalleryViewData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NewsContentViewData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPanelState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailType
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.VideoViewData
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

/**
 * Implements OnOffsetChangedListener itself so that addNestedScrollViewListener can register the
 * fragment for metering. The parallax effects register separate lambda listeners on the same app
 * bar.
 */
class StoryDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Lets handleSetStopPanel replace the stop-panel child under one tag, so at most one such
     * child exists. updateStopPanel and reCreateStopPanel use the same tag to find it again.
     */
    private val STOP_PANEL_FRAGMENT_TAG = "STOP_PANEL_FRAGMENT_TAG"

    private val newsService: NewsService by inject()
    private val storyDetailViewModel: StoryDetailViewModel by viewModel()
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()
    private val omnitureService: OmnitureService by inject()

    /**
     * Assigned in onAttach by a hard cast. A host context that does not implement
     * StoryDetailFragmentActions throws ClassCastException there.
     */
    private var actions: StoryDetailFragmentActions? = null
    /**
     * Set only on tablets in onActivityCreated. On phones it stays null, so the enlarge check in
     * setMarginsForStoryContent reads false.
     */
    private var homeActivity: HomeActivity? = null
    /**
     * Read from the arguments in onCreate and again in getArgs. Most methods treat null as nothing
     * to show and return empty strings from the getters.
     */
    private var currentNews: News? = null
    /**
     * Computed once in onCreate, before onCreateView, because it picks the media layout, the play
     * icon and the video click handler.
     */
    private var isStandardStoryWithVideo = false
    /**
     * Makes meterStory run at most once per fragment instance: on the first app bar offset that is
     * not zero.
     */
    private var isMetered = false

    /**
     * Kept as one object so onStop removes exactly the listener that onStart added. Visibilities
     * other than VISIBLE and GONE change nothing.
     */
    private val onVisibilityChangedListener = object : CustomFrameLayout.OnVisibilityChangedListener {
        override fun visibilityChanged(visibility: Int) {
            when (visibility) {
                View.VISIBLE -> addPaddingForAdhesionAd()
                View.GONE -> removePaddingForAdhesionAd()
            }
        }
    }

    /**
     * Created only on phones, in showNewsContent. On tablets it stays null, so allowBackPressed
     * and onPause skip the fullscreen video handling.
     */
    private var videoEnabledWebChromeClient: VideoEnabledWebChromeClient? = null
    /**
     * Holds the inflated root so onCreateView returns the same view on later calls instead of
     * inflating again.
     */
    private var viewSaved: View? = null
    private var sectionTitle: String = String.emptyString()
    /**
     * Zero means this is the first story of the list. Only that story meters on scroll and routes
     * gallery and video opening through sharedStoryDetailViewModel.executeAction.
     */
    private var sectionListPositionIndex: Int = 0
    private var nextStoryTitle: String = String.emptyString()
    /**
     * Alpha falls twice as fast as the scroll. With a scroll range of 600, an offset of -300 gives
     * 300 / 600 * 2 = 1, which is alpha 0 at half collapse.
     */
    private val alphaMultiplier = 2
    /**
     * Movement is damped. At full collapse the movement percentage is 1 / 1.8 ≈ 0.556, so the view
     * ends at about 0.444 of its starting y.
     */
    private val movementMultiplier = 1.8f
    /**
     * Together with aspectRatioMultiplier this sets the stage height to two thirds of the usable
     * width. The width is divided before it is multiplied.
     */
    private val aspectRatioDivider = 3
    private val aspectRatioMultiplier = 2

    /**
     * Picks the stage height by orientation. Any portrait screen, tablets included, uses the full
     * width: 1080 px wide gives 1080 / 3 * 2 = 720. Landscape tablets first subtract 360 from the
     * width: 2000 gives 1640 / 3 = 546, then 1092. Landscape phones use the height-based
     * calculation.
     */
    private var getMainStageAreaHeight: () -> Int = {
        if (isPortrait) {
           getMainStageAreaHeightPortrait(0)
        } else if (isTablet) {
            getMainStageAreaHeightPortrait(360)
        } else {
            getMainStageAreaHeightLandscape()
        }
    }

    /**
     * Integer arithmetic truncates before doubling, so a width of 1000 gives 333 * 2 = 666, not
     * 667.
     */
    private val getMainStageAreaHeightPortrait: (Int) -> Int = { navigationBarWidth: Int ->
        (AndroidCommons.screenWidth(context) - navigationBarWidth) / aspectRatioDivider * aspectRatioMultiplier
    }

    /**
     * Takes the screen height minus the toolbar and status bar heights. For example, 1080 - 168 -
     * 72 = 840. Non-tablets also subtract the adhesion ad height, so an ad of 150 leaves 690.
     */
    private val getMainStageAreaHeightLandscape: () -> Int = {
        val screenHeight = AndroidCommons.screenHeight(context)
        val adHeight = AndroidCommons.dimenPixels(R.dimen.adhesion_ad_height, context)

        val videoHeight = screenHeight - AndroidCommons.dimenPixels(R.dimen.toolbar_height, context) -
                AndroidCommons.statusBarHeight(context)
        if (isTablet) videoHeight else videoHeight - adHeight
    }

    /**
     * Passed to observeFacebookComments as a callback. Only positive counts reach the shared view
     * model, and they are keyed by the story url, which is empty when there is no story.
     */
    private var updateCommentsIconIfNecessary: (Int) -> Unit = {
        if (it > 0) {
            sharedStoryDetailViewModel.updateComments(getCurrentNewsUrl(), it)
        }
    }

    /**
     * Handed to loadStoryContent as a callback. An empty next title hides the footer; otherwise
     * the footer shows the title and a tap asks the shared view model to move to the next story.
     * requireView throws if the view is already gone.
     */
    private var setUpNextStoryFooter: () -> Unit = {
        val nextStoryFooterContainer = requireView().findViewById<RelativeLayout>(R.id.nextStoryFooterContainer)
        if (nextStoryFooterContainer != null) {
            if (nextStoryTitle.isEmpty()) {
                nextStoryFooterContainer.visibility = View.GONE
            } else {
                nextStoryFooterContainer.visibility = View.VISIBLE
                val nextStoryFooterTitle = requireView().findViewById<TextView>(R.id.nextStoryFooterTitle)
                nextStoryFooterTitle?.text = nextStoryTitle
                nextStoryFooterContainer.setOnClickListener {
                    sharedStoryDetailViewModel.onNextStoryClick()
                }
            }
        }
    }

    /**
     * Callback given to loadLeadAsset, which hides the spinner that showNewsDetail made visible.
     */
    private var disableLeadAssetProgressBar: () -> Unit = {
        val progressbar = requireView().findViewById<ProgressBar>(R.id.leadAssetProgressBar)
        progressbar?.visibility = View.GONE
    }

    /**
     * Callback for loadLeadAsset. It receives height first and then width, and passes them to
     * resize in the order width, height. The isAdded check skips the resize once the fragment is
     * no longer attached.
     */
    private val transformLeadImageView: (Int, Int) -> Unit = {leadImageViewHeight: Int, newsStoryImageWidth: Int ->
        if (isAdded){
            val leadAssetImageView = requireView().findViewById<MainStageAreaView>(R.id.leadAssetImageView)
            leadAssetImageView?.resize(newsStoryImageWidth, leadImageViewHeight)
        }
    }

    /**
     * Contract the host context must meet (see onAttach). onFullScreenRotation gets true only when
     * a video enters fullscreen while not in portrait.
     */
    interface StoryDetailFragmentActions {
        fun resizeStoryDetailFragment()
        fun onFullScreenRotation(isLandscapeVideo: Boolean)
    }

    /**
     * Looks up the ad container in the activity, not in this fragment's view. The container's
     * current visibility is applied at once, so the padding is right even before any change is
     * reported.
     */
    private fun initAdContainerListener() {
        requireActivity().findViewById<CustomFrameLayout?>(R.id.storyAdhesionAdsContainer)?.let {
            it.addOnVisibilityChangedListener(onVisibilityChangedListener)
            when (it.visibility) {
                View.VISIBLE -> addPaddingForAdhesionAd()
                View.GONE -> removePaddingForAdhesionAd()
            }
        }

    }

    /**
     * Phones only. Gives nonVideoLayout a bottom padding of the 50dp dimension and keeps the other
     * three paddings as they are. removePaddingForAdhesionAd resets it to the 0dp dimension.
     */
    private fun addPaddingForAdhesionAd() {
        if (!isTablet) {
            requireView().findViewById<RelativeLayout>(R.id.nonVideoLayout).run {
                setPadding(paddingLeft, paddingTop, paddingRight,
                        resources.getDimensionPixelSize(R.dimen.common_50dp_dimen))
            }
        }
    }

    private fun removePaddingForAdhesionAd() {
        if (!isTablet) {
            requireView().findViewById<RelativeLayout>(R.id.nonVideoLayout).run {
                setPadding(paddingLeft, paddingTop, paddingRight,
                        resources.getDimensionPixelSize(R.dimen.common_0dp_dimen))
            }
        }
    }

    companion object {

        const val CURRENT_STORY_KEY = "current_story_key"
        const val NEXT_STORY_TITLE_KEY = "next_story_title_key"

        /**
         * The story must be Serializable to go into the Bundle. The literal keys
         * "section_title_key" and "news_index_key" must match the ones read in getArgs. index
         * defaults to 0, which marks the first story.
         */
        fun getInstance(
            sectionTitle: String,
            currentStory: News,
            index: Int = 0,
            nextStoryTitle: String
        ) =
            StoryDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("section_title_key", sectionTitle)
                    putString(NEXT_STORY_TITLE_KEY, nextStoryTitle)
                    putSerializable(
                        CURRENT_STORY_KEY,
                        currentStory
                    )
                    putInt("news_index_key", index)
                }
            }
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host does not implement StoryDetailFragmentActions.
        actions = context as StoryDetailFragmentActions
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isTablet) {
            // A safe cast, so a non-HomeActivity host leaves homeActivity null.
            homeActivity = activity as? HomeActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers use the fragment itself as the lifecycle owner. They stay active for the
        // fragment's whole life, not per view, which matches the reuse of viewSaved.
        storyDetailViewModel.viewData.observe(this, Observer { data -> this.handleViewData(data) })
        sharedStoryDetailViewModel.storyDetailsViewData.observe(this, Observer { data -> this.handleStoryDetailsViewData(data) })

        arguments?.run {
            // The cast is to non-null News, so a missing or mistyped story argument throws here.
            currentNews = getSerializable(CURRENT_STORY_KEY) as News
        }
        isStandardStoryWithVideo = NewsTypeHelper.isStandardStoryWithVideo(currentNews!!)


        // Starts watching the comment count only while attached to an activity.
        // updateFacebookComments repeats this on demand.
        activity?.let {
            StoryDetailBaseUI.observeFacebookComments(updateCommentsIconIfNecessary, storyDetailViewModel, currentNews?.url, this)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewSaved == null) {
            // Media types and standard stories with a video get the media layout; every other
            // story gets the plain layout.
            viewSaved =
                if (!NewsTypeHelper.isMediaType(currentNews?.newsType) &&
                    !isStandardStoryWithVideo) {
                    inflater.inflate(R.layout.fragment_story_detail, container, false)
                } else {
                    inflater.inflate(R.layout.fragment_story_detail_media, container, false)
                }
        }
        if (savedInstanceState != null) {
            // After a state restore the app bar is forced open, so the offset and parallax start
            // from the expanded position.
            viewSaved?.findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(true)
        }
        return viewSaved
    }

    /**
     * Reads all arguments again, including the section title, list index and next title, which are
     * first needed once the view exists.
     */
    private fun getArgs() {
        arguments?.run {
            currentNews = getSerializable(CURRENT_STORY_KEY) as News
            sectionListPositionIndex = getInt("news_index_key", 0)
            sectionTitle = getString("section_title_key").orEmpty()
            nextStoryTitle = getString(NEXT_STORY_TITLE_KEY).orEmpty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the calls below, because they read currentNews, sectionListPositionIndex
        // and nextStoryTitle.
        getArgs()
        showNewsDetail()
        if (!isTablet) {
            hideAdvertisementLayout()
        }
        setMarginsForStoryContent(false)
        setGradient()
        setPlayIcon()
        setPhotoCount()
        // Sizes the stage before the app bar listeners are added, so the lazy start positions in
        // the parallax effects read the laid-out container height.
        setMainStageAreaSize()
        addAppBarListener()
        addToutListener()
        addNestedScrollViewListener()
    }

    /**
     * The tout container and the show-more button both send the same story to onToutClick.
     */
    private fun addToutListener () {
        with(requireView()) {
            findViewById<ConstraintLayout>(R.id.toutContainer)
                    .setOnClickListener {
                        storyDetailViewModel.onToutClick(requireContext(), currentNews)
                    }
            findViewById<MaterialButton>(R.id.showMoreStoriesButton)
                    .setOnClickListener {
                        storyDetailViewModel.onToutClick(requireContext(), currentNews)
                    }
        }
    }
    /**
     * Always adds the fade-and-move effect on the photo count badge. Video stories also hide that
     * badge and fade the play icon, which is not moved.
     */
    private fun addAppBarListener() {
        addParallaxForIcon()
        if (isStandardStoryWithVideo || NewsTypeHelper.isVideoType(currentNews?.newsType)) {
            requireView().findViewById<LinearLayout>(R.id.photosCount).visibility = View.GONE
            addViewParallaxEffect(requireView().findViewById(R.id.playStoryDetailVideoImage), true, true)
        }
    }

    /**
     * initialY is lazy, so it is read on the first offset event, after layout has given
     * leadAssetContainer a height. Container height minus icon height puts the icon at the
     * container's bottom edge.
     */
    private fun addViewParallaxEffectIconPortrait(animatedView: View?) {
        animatedView?.run {
            val initialY by lazy {
                this@StoryDetailFragment.requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).height.toFloat() -
                        (AndroidCommons.dimenPixels(R.dimen.video_story_detail_icon_height, this@StoryDetailFragment.context).toFloat())
            }
            this@StoryDetailFragment.view
                ?.findViewById<AppBarLayout>(R.id.appBarLayout)
                ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    alphaAndMovementChange(initialY, this, appBarLayout, verticalOffset)
                })
        }
    }

    /**
     * Same start position as the portrait version; only the entry point differs.
     */
    private fun addViewParallaxEffectIconLandscape(animatedView: View?) {
        animatedView?.run {
            val initialY by lazy {
                (this@StoryDetailFragment.requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).height.toFloat() -
                        (AndroidCommons.dimenPixels(R.dimen.video_story_detail_icon_height, this@StoryDetailFragment.context).toFloat()))
            }
            this@StoryDetailFragment.view
                ?.findViewById<AppBarLayout>(R.id.appBarLayout)
                ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    alphaAndMovementChange(initialY, this, appBarLayout, verticalOffset)
                })
        }
    }

    /**
     * initialY is lazy and captures the view's y on the first offset event. Icons fade at double
     * speed and do not move. Other views use the damped percentage and can be moved. With a range
     * of 600 and an offset of -300, icons get 1.0 and other views get 300 / 600 / 1.8 ≈ 0.278.
     */
    private fun addViewParallaxEffect(animatedView: View?, needAlphaAnimation: Boolean, isIcon: Boolean) {
        animatedView?.run {
            val initialY by lazy { y }
            this@StoryDetailFragment.view?.findViewById<AppBarLayout>(R.id.appBarLayout)
                ?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

                    var percentage = if (isIcon) {
                        abs(verticalOffset.toFloat()) / appBarLayout.totalScrollRange * alphaMultiplier
                    } else {
                        abs(verticalOffset.toFloat()) / appBarLayout.totalScrollRange / movementMultiplier
                    }

                    if (needAlphaAnimation) {
                        setRelativeAlpha(percentage, this)
                    }

                    if (!isIcon) {
                        y = getCurrentVerticalPosition(initialY, percentage, appBarLayout)
                    }
                })
        }

    }

    /**
     * Fades and moves the view on every offset event, then tracks the collapse state. A full
     * collapse sets the flag. Otherwise, if the bar was not collapsed before this event, the stage
     * size is applied again; the first event after a full collapse only clears the flag.
     */
    private fun alphaAndMovementChange(
        initialPosition: Float,
        animatedView: View,
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        val alphaPercentage = abs(verticalOffset.toFloat()) / appBarLayout.totalScrollRange * alphaMultiplier
        val movementPercentage = abs(verticalOffset.toFloat()) / appBarLayout.totalScrollRange / movementMultiplier
        setRelativeAlpha(alphaPercentage, animatedView)
        animatedView.y = getCurrentVerticalPosition(initialPosition, movementPercentage, appBarLayout)
        if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            storyDetailViewModel.setAppBarCollapsed(true)
        } else {
            if (!storyDetailViewModel.isAppBarCollapsed()) {
                setMainStageAreaSize()
            }
            storyDetailViewModel.setAppBarCollapsed(false)
        }
    }

    /**
     * Both orientations animate the photosCount badge from the same start position.
     */
    private fun addParallaxForIcon() {
        if (isPortrait) {
            addViewParallaxEffectIconPortrait(requireView().findViewById(R.id.photosCount))
        } else {
            addViewParallaxEffectIconLandscape(requireView().findViewById(R.id.photosCount))
        }
    }

    private fun addNestedScrollViewListener() {
        // Only the first story of the list listens to the app bar offset
        if (sectionListPositionIndex == 0) {
            // Registers this fragment, whose onOffsetChanged meters the story.
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(this)
        }
    }

    private fun setPhotoCount() {
        // Compares enum names rather than values.
        if (currentNews?.newsType?.name == NewsType.PHOTOS_STORY_CELL.name) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.VISIBLE
        }
    }

    /**
     * For video stories the play icon takes the place of the photo count badge.
     */
    private fun setPlayIcon() {
        if (currentNews?.newsType?.name == NewsType.VIDEO_STORY_CELL.name || isStandardStoryWithVideo) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.GONE
            view?.findViewById<View>(R.id.playStoryDetailVideoImage)?.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the removal in onStop. initAdContainerListener also applies the ad padding
        // before updateStopPanel reports the current panel.
        initAdContainerListener()
        updateStopPanel()
    }
    override fun onResume() {
        super.onResume()
        // Re-enables the lead asset container, which the non-video click handler disables to block
        // repeated taps while another screen opens.
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer).isEnabled = true
        resumeWebView()
    }

    override fun onDestroy() {
        // onCreateView reuses the saved view until the fragment goes, so the web view is taken out
        // of it and destroyed only here.
        viewSaved?.findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.run {
            (parent as? ViewGroup)?.removeView(this)
            // The web view is removed from its parent first, so it is detached from the saved view
            // when destroy runs.
            destroy()
        }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // remove listener
        requireActivity().findViewById<CustomFrameLayout?>(R.id.storyAdhesionAdsContainer)?.let {
            // Removes the same listener instance that initAdContainerListener added in onStart.
            it.removeOnVisibilityChangedListener(onVisibilityChangedListener)
        }
    }

    /**
     * The scroll range cancels out, so the result is (1 - percentage) * initialPosition. A start
     * of 500 with a percentage of 0.25 gives 375.
     */
    private fun getCurrentVerticalPosition(initialPosition: Float, percentage: Float, appBarLayout: AppBarLayout): Float {
        return (1 - percentage) * appBarLayout.totalScrollRange * initialPosition / appBarLayout.totalScrollRange
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, position: Int) {
        // Offset 0 means the bar is fully expanded, so the first real scroll meters the story
        // once.
        if (!isMetered && position != 0) {
            this.sharedStoryDetailViewModel.meterStory(this.currentNews)
            isMetered = true
        }
    }

    private fun setRelativeAlpha(percentage: Float, container: View) {
        // A percentage of 0 keeps the view opaque, and 1 makes it transparent.
        container.alpha = 1 - percentage
    }

    /**
     * Public so the host can refresh the shown time. It does nothing when there is no story.
     */
    fun updateTimestamp() {
        currentNews?.let {
            StoryDetailBaseUI
                .showTimestamp(storyDetailViewModel, it, requireView().findViewById<TextView>(R.id.timeStampTextView))
        }
    }

    fun resizeStoryDetailFragment() {
        actions?.resizeStoryDetailFragment()
    }

    /**
     * Routes each view data type to its screen. Content fills the page, a gallery opens the
     * gallery, and video data opens the player. Null is only logged.
     */
    private fun handleViewData(data: StoryDetailViewData?) {
        when (data) {
            is NewsContentViewData -> showNewsContent(data)
            is GalleryViewData -> showGallery(data.leadItems)
            is VideoViewData -> openVideoPlayer(data.brightCoveVideoId, data.brightCoveVideoUri, data.ads, data.videographer, data.title, data.id, data.publication, data.storyId)
            null -> this.logError(logTag, "data should not be null")
        }
    }

    /**
     * Routes shared paywall states. Ad status may show or hide the panel, a stop-panel state
     * installs a panel, and an ads-visible state hides it and may reload the story. Other states
     * are ignored.
     */
    private fun handleStoryDetailsViewData(data: AdhesionState?) {
        when (data) {
            is AdsStatusState -> handleStopPaywall(data)
            is StopPanelState -> handleSetStopPanel(data.stopPanelType.toOption())
            is AdsVisibleState -> hideStopPaywall(data.refreshNewsDetails)
            null -> this.logError(logTag, "data should not be null")
            else -> Unit
        }
    }

    /**
     * An empty Option does nothing. Meter and Article become paywall fragments carrying the
     * story's analytics payload, and Subscribe carries its market name and the story id (empty
     * when there is none). replace under the fixed tag drops any earlier panel.
     */
    private fun handleSetStopPanel(stopPanelType: Option<StoryDetailType>) {
        val id = currentNews?.id.orEmpty()
        stopPanelType
            .map {
                when (it) {
                    StoryDetailType.Meter -> StopPaywallFragment.newInstance(
                        currentNews?.toAnalyticsPayload()
                    )
                    is StoryDetailType.Subscribe -> CreateAccountStopPanelFragment.newInstance(
                        it.marketName,
                        id
                    )
                    StoryDetailType.Article -> SubscriberOnlyPaywallFragment.newInstance(
                        currentNews?.toAnalyticsPayload()
                    )
                }
            }
            .map {
                childFragmentManager.beginTransaction().run {
                    this.replace(R.id.stop_paywall_container, it, STOP_PANEL_FRAGMENT_TAG)
                    commit()
                }
            }
    }

    private fun handleStopPaywall(data: AdsStatusState) {
        // The shared view model is scoped to the activity, so every story fragment sees each
        // state. Only the story whose id matches reacts.
        if (data.newsId == getCurrentNewsId()) {
            when (data.showStopPanel) {
                true -> showStopPaywall(data)
                else -> hideStopPaywall()
            }
        }
    }

    /**
     * Runs in onStart. It maps the existing child panel back to its type and reports it to the
     * shared view model. Subscribe is rebuilt with an empty market name. Unknown fragments map to
     * null and report nothing.
     */
    private fun updateStopPanel() {
        childFragmentManager.findFragmentByTag(STOP_PANEL_FRAGMENT_TAG)?.let {
            when (it) {
                is StopPaywallFragment -> StoryDetailType.Meter
                is CreateAccountStopPanelFragment -> StoryDetailType.Subscribe(
                    ""
                )
                is SubscriberOnlyPaywallFragment -> StoryDetailType.Article
                else -> null
            }.toOption().map { type ->
                sharedStoryDetailViewModel.updateStopPanel(type)
            }
        }
    }

    /**
     * Detaching and re-attaching the existing panel in one transaction rebuilds its view after a
     * configuration change without making a new fragment.
     */
    private fun reCreateStopPanel() {
        childFragmentManager.findFragmentByTag(STOP_PANEL_FRAGMENT_TAG)?.let {
            childFragmentManager.beginTransaction().run {
                detach(it)
                attach(it)
                commit()
            }
        }
    }

    /**
     * First installs the panel fragment, then, for any type present, reports it with its params
     * and shows the container. An empty type leaves the container as it was.
     */
    private fun showStopPaywall(data: AdsStatusState) {
        handleSetStopPanel(data.stopPanelType)
        data
            .stopPanelType
            .map {
                when (it) {
                    is StoryDetailType.Meter,
                    is StoryDetailType.Subscribe,
                    is StoryDetailType.Article -> {
                        sharedStoryDetailViewModel.showStopPanel(data.newsId, it, data.params)
                        requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility = View.VISIBLE
                    }
                }
            }
    }

    private fun hideStopPaywall(refreshNewsDetails: Boolean = false) {
        requireView().findViewById<FrameLayout>(R.id.stop_paywall_container).visibility = View.GONE
        // A true refresh flag reloads the story details, which sends new view data through
        // handleViewData.
        if (refreshNewsDetails) storyDetailViewModel.loadNewsDetails()
    }

    private fun openVideoPlayer(
        brightCoveVideoId: String,
        brightCoveVideoUri: Option<String>,
        ads: Ads,
        videographer: String,
        title: String,
        id: String,
        publication: String?,
        storyId: String?
    ) {
        // Built as a lambda so it can run now or be handed to executeAction. An empty video Uri
        // becomes null, and missing publication or story ids become empty strings.
        val playVideo = {
            val videoUri = brightCoveVideoUri.orNull()
            startActivity(
                VideoPlayerActivity.newIntent(
                    this.context,
                    ads,
                    videographer,
                    videoUri,
                    brightCoveVideoId,
                    title,
                    id,
                    sectionTitle,
                    publication.orEmpty(),
                    storyId.orEmpty()
                )
            )
        }

        // The first story lets the shared view model decide when to run playVideo; other stories
        // start the player directly. showGallery follows the same rule.
        if (sectionListPositionIndex == 0) {
            currentNews?.let {
                sharedStoryDetailViewModel.executeAction(it, playVideo)
            }
        } else {
            playVideo()
        }
    }

    private fun showGallery(leadItems: List<LeadItem>) {
        // Does nothing when there is no story or no activity.
        val showGallery = {
            currentNews?.let {
                activity?.let { activity ->
                    AndroidCommons.openGallery(activity, leadItems, it, getCurrentNewsByLine())
                }
            }
        }

        if (sectionListPositionIndex == 0) {
            currentNews?.let {
                sharedStoryDetailViewModel.executeAction(it, showGallery)
            }
        } else {
            showGallery()
        }
    }

    private fun showNewsContent(data: NewsContentViewData) {
        currentNews?.let {

            // Click handling is set up before the content loads.
            addLeadAssetClickEvent(it, data.ads)

            if (!isTablet) {
                val nonVideoLayout = requireView().findViewById<RelativeLayout>(R.id.nonVideoLayout)
                val videoLayout = requireView().findViewById<RelativeLayout>(R.id.videoLayout)
                // The chrome client switches between the non-video and video layouts when web
                // video goes fullscreen.
                videoEnabledWebChromeClient = VideoEnabledWebChromeClient(nonVideoLayout, videoLayout)
                videoEnabledWebChromeClient?.setOnToggledFullscreen(object : VideoEnabledWebChromeClient.ToggledFullscreenListener {
                    override fun toggledFullscreen(fullscreen: Boolean) {
                        actions?.onFullScreenRotation(fullscreen && !isPortrait)
                        if (fullscreen) {
                            val attrs = activity?.window?.attributes
                            // Entering fullscreen adds the fullscreen and keep-screen-on flags,
                            // then reassigns the attributes so the window applies them.
                            attrs?.let { params -> params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN }
                            attrs?.let { params -> params.flags = params.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
                            activity?.window?.attributes = attrs
                            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                        } else {
                            val attrs = activity?.window?.attributes
                            // Leaving fullscreen clears both flags by masking with their inverses,
                            // then restores normal system UI visibility.
                            attrs?.let { params -> params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() }
                            attrs?.let { params -> params.flags = params.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv() }
                            activity?.window?.attributes = attrs
                            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                        }
                    }
                })
            }
            // Skipped when there is no context or activity. The last argument is true only when
            // the paywall is enabled and the story is subscriber-only. setUpNextStoryFooter is
            // passed in for loadStoryContent to call.
            context?.let { context ->
                activity?.let { activity ->
                    StoryDetailBaseUI.loadStoryContent(
                        it,
                        requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView),
                        context,
                        data.ads,
                        isTablet,
                        requireView().findViewById<WebView>(R.id.rightContainerFirstAddWebView),
                        activity,
                        videoEnabledWebChromeClient,
                        setUpNextStoryFooter,
                        newsService,
                        omnitureService,
                        data.isPaywallEnabled && it.isSubscriberOnly
                    )
                }
            }
        }
    }

    /**
     * Video sections, matched without regard to case, and standard stories with a video open the
     * player. Other stories disable the container on tap until onResume and ask the view model to
     * open the lead asset.
     */
    private fun addLeadAssetClickEvent(currentNews: News, ads: Ads) {
        if (AndroidCommons.sectionTypeOf(currentNews.sectionName).equals("video", ignoreCase = true) || isStandardStoryWithVideo) {
            setVideoPlayerListener(ads)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.isEnabled = false
                storyDetailViewModel.onLeadAssetClick(currentNews)
            }
        }
    }

    private fun setVideoPlayerListener(ads: Ads?) {
        // The current story is read at tap time, so a null story makes the tap do nothing.
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.setOnClickListener { currentNews?.let { storyDetail -> storyDetailViewModel.onVideoClick(storyDetail, ads) } }
    }

    private fun showNewsDetail() {

        currentNews?.let {

            // Shown here and hidden again by the disableLeadAssetProgressBar callback once the
            // lead asset loads.
            requireView().findViewById<ProgressBar>(R.id.leadAssetProgressBar).visibility = View.VISIBLE

            showLeadAsset()
            // The result arrives later through storyDetailViewModel.viewData into handleViewData.
            storyDetailViewModel.loadNewsDetails()

            StoryDetailBaseUI.showTopic(it, requireView().findViewById(R.id.topicTitleTextView))
            requireView().findViewById<TextView>(R.id.newsTitleTextView).text = it.title
            StoryDetailBaseUI.showTimestamp(storyDetailViewModel, it, requireView().findViewById(R.id.timeStampTextView))
            StoryDetailBaseUI.showCredit(it, requireView().findViewById(R.id.creditTextView))
            StoryDetailBaseUI.showStoriesTout(it, requireView().findViewById<ConstraintLayout>(R.id.toutContainer),
                    requireView().findViewById(R.id.seriesTitle), requireView().findViewById(R.id.seriesDescription))

            // Media stories with more than one image show the photo count. All other stories show
            // the byline.
            if (NewsTypeHelper.isMediaType(it.newsType) && it.imageCount > 1) {
                StoryDetailBaseUI
                    .showPhotoCount(it, viewSaved?.findViewById<TextView>(R.id.photosCountNumber))
            } else {
                showByLine(it)
            }
        }
    }

    private fun showLeadAsset() {
        currentNews?.run {
            // Passes the two callbacks defined above, which hide the spinner and resize the image.
            StoryDetailBaseUI.loadLeadAsset(
                thumbnail,
                requireView().findViewById(R.id.leadAssetImageView),
                requireView().findViewById(R.id.leadAssetImageViewBlurred),
                requireView().findViewById(R.id.leadAssetContainer), disableLeadAssetProgressBar,
                transformLeadImageView, requireView().findViewById(R.id.photosCount)
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resize the video and poster image after a rotation
        storyDetailViewModel.setMainStageAreaResized(false)
        // On phones a fullscreen video reports the new orientation to the host.
        if (!isTablet && requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView).isVideoFullscreen()) {
            actions?.onFullScreenRotation(!isPortrait)
        }
        if (!isTablet) {
            // Calls an orientation-specific script in the loaded page so its video margins follow
            // the rotation.
            if (isPortrait) {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)
                    ?.loadUrl("javascript:adjustVideoMarginsPortrait();")
            } else {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)
                    ?.loadUrl("javascript:adjustVideoMarginsLandscape();")
            }
        }
        if (!storyDetailViewModel.isMainStageAreaResized()) {
            setMainStageAreaSize()
        }
        addAppBarListener()
        // true means the landscape story margin is never used after a rotation; the margin falls
        // back to zero.
        setMarginsForStoryContent(true)
        // Rebuilds the stop panel's view for the new configuration.
        reCreateStopPanel()
    }

    private fun setGradient() {
        // The gradient over the lead asset is always hidden.
        requireView().findViewById<View>(R.id.gradientLeadAsset).visibility = View.GONE
    }

    /**
     * Tablets only. The landscape margin applies only in landscape, with the host enlarged, and
     * not during a rotation. Every other case uses the 0dp dimension. Top stories also get a
     * bottom padding on the content.
     */
    fun setMarginsForStoryContent(orientationChanged: Boolean) {
        if (isAdded && isTablet) {
            val margin = if (isLandscape && homeActivity?.enlarge == true && !orientationChanged) {
                R.dimen.story_landscape_margin
            } else {
                R.dimen.common_0dp_dimen
            }
            setMargins(requireView().findViewById(R.id.contentLayoutWrapper), margin)
            setMargins(requireView().findViewById(R.id.nextStoryFooterContainer), margin)
            if (currentNews?.newsType?.name == NewsType.TOP_STORY_CELL.name) {
                val paddingBottom = resources.getDimension(R.dimen.story_detail_footer_title_margin_bottom).toInt()
                requireView().findViewById<RelativeLayout>(R.id.storyDetailNewsContent)
                    .setPadding(0, 0, 0, paddingBottom)
            }
        }
    }

    private fun setMainStageAreaSize() {
        // Marks the area as resized before applying the height, so onConfigurationChanged can tell
        // whether a resize is still pending.
        storyDetailViewModel.setMainStageAreaResized(true)
        val mainStageAreaSize: Int = getMainStageAreaHeight()
        val mainStageArea = requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)
        // Changes the height on the existing layout params, then invalidates the container.
        mainStageArea?.layoutParams?.height = mainStageAreaSize
        requireView().findViewById<RelativeLayout>(R.id.leadAssetContainer)?.invalidate()
    }

    private fun setMargins(view: View, marginId: Int) {
        if (isAdded) {
            // The cast requires a RelativeLayout parent and throws otherwise. The params are
            // assigned back so the new margins take effect.
            val params = view.layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = resources.getDimension(marginId).toInt()
            params.rightMargin = resources.getDimension(marginId).toInt()
            params.topMargin = resources.getDimension(R.dimen.common_16dp_dimen).toInt()
            view.layoutParams = params
        }
    }

    private fun showByLine(newsDetail: News) {
        // The two strings are the byline prefix and the joiner between names.
        val byline =  StoryDetailBaseUI.byLineText(newsDetail, resources.getString(R.string.image_byline),
                resources.getString(R.string.image_byline_and))
        // A blank byline leaves the author view in its layout default state.
        if (byline.isNotBlank()) {
            val authorNameTextView = requireView().findViewById<TextView>(R.id.authorNameTextView)
            authorNameTextView.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.authorNameTextView).text = byline
        }
    }

    private fun hideAdvertisementLayout() {
        // Phones hide the advertisement layout; tablets keep it.
        requireView().findViewById<ConstraintLayout>(R.id.advertisementLayout)?.visibility = View.GONE
    }

    /**
     * Public hook that starts watching the comment count again for the current url.
     */
    fun updateFacebookComments() {
        StoryDetailBaseUI
            .observeFacebookComments(updateCommentsIconIfNecessary, storyDetailViewModel, currentNews?.url, this)
    }

    /**
     * Returns true when the host may handle back normally. With a fullscreen video it reloads the
     * page and returns the opposite of the chrome client's onBackPressed result.
     */
    fun allowBackPressed(): Boolean {
        videoEnabledWebChromeClient?.let { webChromeClient ->
            if (requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.isVideoFullscreen() == true) {
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.reload()
                return !webChromeClient.onBackPressed()
            }
        }
        return true
    }

    /**
     * Pauses the web view's work. onPause calls it, and it is public for the host.
     */
    fun pauseWebView() {
        requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.let {
            it.onPause()
        }
    }

    /**
     * Resumes the web view. onResume calls it.
     */
    fun resumeWebView() {
        requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.let {
            it.onResume()
        }
    }

    override fun onPause() {
        // The web view is paused first. A fullscreen video is then closed and the page reloaded,
        // so the story does not resume in fullscreen.
        pauseWebView()
        videoEnabledWebChromeClient?.let {
            if (it.isVideoFullscreen()) {
                videoEnabledWebChromeClient?.onHideCustomView()
                requireView().findViewById<VideoEnabledWebView>(R.id.newsContentWebView)?.reload()
            }
        }
        super.onPause()
    }

    /**
     * Each getter below returns an empty string when there is no story or the field is null.
     */
    fun getCurrentNewsTitle(): String {
        return currentNews?.title ?: ""
    }

    fun getCurrentNews(): News? {
        return currentNews
    }
    fun getCurrentNewsId():String {
        return currentNews?.id ?: ""
    }

    fun getCurrentNewsUrl(): String {
        return currentNews?.url ?: ""
    }

    fun getCurrentNewsShowInSection(): String {
        return this.currentNews?.showsInSection ?: ""
    }

    fun getCurrentNewsByLine(): String {
        // Returns empty when detached from a context. It needs a non-null story, because of the
        // non-null assertion.
        return context?.let { StoryDetailBaseUI.byLineText(this.currentNews!!, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and)) }
            ?: ""
    }

    fun getSectionTitle(): String {
        return sectionTitle
    }

    /**
     * Formats the published date with TimeUtils. It is empty when there is no story or no
     * published date.
     */
    fun getCurrentNewsPubDate(): String {
        return currentNews?.publishedDate?.let { publishedDate ->
            TimeUtils.formatDate(publishedDate.toLong())
        }.orEmpty()
    }
}

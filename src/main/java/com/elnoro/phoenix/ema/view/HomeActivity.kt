/*
 * Runs the home screen: a tab strip bound to a ViewPager of section fragments. On tablets, a
 * story-detail pane sits beside the section list or covers it, and the section list works as a
 * side menu that slides in and out. onCreate sets the data-binding layout and then observes
 * homeViewModel.viewState. handleHomeViewData sends each HomeAction to one UI method here. Menu
 * taps, mask gestures and fragment callbacks go back to the view model. The views shared across
 * methods are the ViewPager, the tabs, the app bar, the mask and the detail container. The enlarge
 * flag, currentSectionName (the tag of the fragment in the detail pane) and the companion's
 * currentSectionFragment are also shared. The CreateView action must be handled before any action
 * that needs the pager adapter.
 */
package com.elnoro.phoenix.ema.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.binding.ActivityHomeBinding
import com.elnoro.phoenix.ema.binding.ActivityHomeTabletBinding
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.getCurrentNewsByLine
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.common.emptyString
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.elnoro.phoenix.ema.view.adapter.SectionsPagerAdapter
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.HomeFragment
import com.elnoro.phoenix.ema.view.fragment.MoreOptionsSectionFragment
import com.elnoro.phoenix.ema.view.fragment.SectionFragment
import com.elnoro.phoenix.ema.view.fragment.StaticLayoutFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.home.Back
import com.elnoro.phoenix.ema.viewmodel.home.Close
import com.elnoro.phoenix.ema.viewmodel.home.Collapse
import com.elnoro.phoenix.ema.viewmodel.home.CreateView
import com.elnoro.phoenix.ema.viewmodel.home.Dismiss
import com.elnoro.phoenix.ema.viewmodel.home.Expand
import com.elnoro.phoenix.ema.viewmodel.home.HomeAction
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.home.MoveToSection
import com.elnoro.phoenix.ema.viewmodel.home.NetworkAvailability
import com.elnoro.phoenix.ema.viewmodel.home.OpenAdditionalIntent
import com.elnoro.phoenix.ema.viewmodel.home.OpenDeeplinkNews
import com.elnoro.phoenix.ema.viewmodel.home.OpenShare
import com.elnoro.phoenix.ema.viewmodel.home.OpenUrlInApp
import com.elnoro.phoenix.ema.viewmodel.home.Pause
import com.elnoro.phoenix.ema.viewmodel.home.Refresh
import com.elnoro.phoenix.ema.viewmodel.home.Reload
import com.elnoro.phoenix.ema.viewmodel.home.Resume
import com.elnoro.phoenix.ema.viewmodel.home.Retry
import com.elnoro.phoenix.ema.viewmodel.home.ShowAds
import com.elnoro.phoenix.ema.viewmodel.home.ShowLoader
import com.elnoro.phoenix.ema.viewmodel.home.Start
import com.elnoro.phoenix.ema.viewmodel.home.Stop
import java.util.HashMap
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Acts as the callback target for the story-detail, section, more-options and story-pager
 * fragments. It is also the gesture listener for taps on the story-detail mask, which are routed
 * through gestureScanner.
 */
@Suppress("TooManyFunctions")
class HomeActivity : AppCompatActivity(), StoryDetailFragment.StoryDetailFragmentActions,
        SectionFragment.SectionFragmentListener, MoreOptionsSectionFragment.MoreOptionSectionFragmentListener,
        StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions, GestureDetector.OnGestureListener {
    /**
     * Supplied by Koin. Its viewState LiveData drives nearly every UI change in this activity.
     */
    private val homeViewModel: HomeViewModel by viewModel()
    /**
     * Last ad configuration received through ShowAds. updateCurrentSectionListItem reads its
     * enabled flag to decide whether to request an interstitial.
     */
    private var adsConfig: Ads? = null
    /**
     * Tag of the fragment currently placed in the story-detail container. It is saved and restored
     * with the instance state, used for tag lookups, and used by section tracking when the side
     * menu reopens.
     */
    private var currentSectionName = String.emptyString()
    /**
     * Index of the last tapped tab, or the position passed to onSectionSelected.
     * animateDrawerClosePortrait applies it to the section fragment after closing with an item
     * selected.
     */
    private var currentSectionPosition = 0
    /**
     * Loading dialog created by showLoadingDialog. It is dismissed when it is hidden, when a URL
     * opens in the in-app browser, and when sign-in returns without RESULT_OK.
     */
    var dialog: Dialog? = null
    /**
     * A non-blank value makes the e-edition toolbar item visible in onCreateOptionsMenu.
     */
    private var eEditionUrl = String.emptyString()
    /**
     * True once closeSideMenu runs and false once openSideMenu runs, so it reflects the last
     * requested side-menu state rather than the animation's progress. It is persisted under
     * STATE_ENLARGED.
     */
    var enlarge = false
    /**
     * Injected by Koin with this activity as its parameter. It receives every touch event on the
     * story-detail mask.
     */
    private val gestureScanner: GestureDetector by inject { parametersOf(this) }
    /**
     * Created lazily in the private showAds the first time ads are enabled, then reused. Each
     * later section change loads a new request into the same view.
     */
    private var homeAdhesionAd: PublisherAdView? = null
    /**
     * Keeps showAdhesionAd from re-adding the ad view while it is already shown. Page selection
     * and hideAdhesionAd reset it to false.
     */
    private var isAdhesionAdLoaded = false
    var isFirstRefreshSent = false
    /**
     * Cleared when the user closes the error banner, so no-network errors stay hidden afterwards.
     * It is set again by an error matching the current tab or by updateCanShowErrorDisplay.
     */
    private var canShowErrorDisplay = true
    /**
     * Updated only by handleNetworkAvailability.
     */
    var isConnected: Boolean = true
    /**
     * Together with the tablet, landscape and deep-link checks, it gates story-open tracking in
     * showStoryDetailFragment.
     */
    var storyNavigation = true
    /**
     * Navigation kind attached to the next section-view tracking call. trackSectionSelected resets
     * it to SWIPE after each tracked view, so a value such as NAVIGATION or STORY_TAP applies to
     * one report only.
     */
    var appNav = AppNav.SWIPE
    /**
     * Set when a story comes from a deep link, in openDeeplink on a tablet or in onNewIntent.
     * While it is set, showStoryDetailFragment skips story-open tracking. Any page selection
     * clears it.
     */
    var openFromDeepLink = false
    /**
     * Forwards the adhesion ad's load, failure and open events to the view model; the activity
     * itself does nothing on them.
     */
    private val adhesionAdListener = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            homeViewModel.onAdhesionAdFailed()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            homeViewModel.onAdhesionAdLoaded()
        }

        override fun onAdOpened() {
            homeViewModel.onAdhesionAdOpened()
        }
    }

    /**
     * Companion members are shared by every instance in the process, so the values below outlive a
     * single activity until they are overwritten or cleared.
     */
    companion object {
        /**
         * Matched in onActivityResult to handle the sign-in result.
         */
        const val REQUEST_CODE_SIGN_IN = 1000
        /**
         * Bundle keys for the side-menu flag and the detail-pane tag saved in onSaveInstanceState.
         */
        private const val STATE_ENLARGED = "state-enlarge"
        private const val CURRENT_SECTION_NAME = "current-section-name"
        /**
         * Set to the current page title each time a toolbar item is selected.
         */
        var currentSectionTitle = String.emptyString()
        /**
         * Fragment of the selected page. Page selection, the first settled scroll and the portrait
         * close animation set it. onDestroy clears it.
         */
        var currentSectionFragment: Fragment? = null
        /**
         * Launch options exist only for onBoard, as a fade-in and fade-out pair. clearTask only
         * adds the "OnBoard" extra. firstLaunchPostOnBoard adds CLEAR_TOP and SINGLE_TOP, so a
         * running instance at the top receives onNewIntent instead of a new instance being
         * created.
         */
        fun startHomeActivity(context: Context,
                              onBoard: Boolean,
                              clearTask: Boolean,
                              firstLaunchPostOnBoard: Boolean) {
            Intent(context, HomeActivity::class.java).apply {
                val options = if (onBoard) {
                    ActivityOptionsCompat.makeCustomAnimation(context,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out).toBundle()
                } else {
                    null
                }
                if (clearTask) {
                    putExtra("OnBoard", true)
                }
                if (firstLaunchPostOnBoard) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                // A null options bundle starts the activity with the default transition.
                ContextCompat.startActivity(context, this, options)
            }
        }
    }

    /**
     * Landscape close animation over 250 ms. It grows the right-aligned detail container from its
     * current width to the full screen width. On each frame the app bar and the pager are placed
     * so that their right edge meets the container's left edge: x = screen - container - view
     * width. With a 1280 px screen, a 920 px container and a 360 px app bar, x = 0. As the
     * container grows to 1280, x reaches -360, fully off screen.
     */
    private fun animateDrawerCloseLandscape() {
        ValueAnimator.ofFloat(findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).width.toFloat(),
                AndroidCommons.screenWidth(this).toFloat()).apply {
            addUpdateListener { valueAnimator ->
                val value = (valueAnimator.animatedValue as Float).toInt()
                // New right-aligned params are built on every frame so that the container grows
                // leftward from the right edge.
                findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).layoutParams =
                        RelativeLayout.LayoutParams(value, findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).height).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        }
                findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).requestLayout()
                findViewById<AppBarLayout>(R.id.appbar).x =
                        (AndroidCommons.screenWidth(this@HomeActivity) - findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).width -
                                findViewById<AppBarLayout>(R.id.appbar).width).toFloat()
                findViewById<AppBarLayout>(R.id.appbar).requestLayout()
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).x =
                        (AndroidCommons.screenWidth(this@HomeActivity) - findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).width -
                                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).width).toFloat()
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).requestLayout()
            }
            // Snaps the final width and offsets exactly, so any leftover from per-frame truncation
            // or interpolation cannot leave a gap.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).layoutParams.width =
                            AndroidCommons.screenWidth(this@HomeActivity)
                    findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).requestLayout()
                    findViewById<AppBarLayout>(R.id.appbar).x =
                            -findViewById<AppBarLayout>(R.id.appbar).width.toFloat()
                    findViewById<AppBarLayout>(R.id.appbar).requestLayout()
                    findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).x =
                            -findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).width.toFloat()
                    findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).requestLayout()
                }
            })
            interpolator = AccelerateDecelerateInterpolator()
            duration = 250
        }.start()
    }

    /**
     * Portrait close animation. The app bar and the pager slide left by their own widths, and the
     * mask fades to transparent, all over 250 ms. Each view becomes GONE when its animation ends.
     * Only when isItemSelected is true does the app bar's end callback push currentSectionPosition
     * into the current SectionFragment.
     */
    private fun animateDrawerClosePortrait(isItemSelected: Boolean) {
        findViewById<AppBarLayout>(R.id.appbar).animate().translationX(-findViewById<AppBarLayout>(R.id.appbar).width.toFloat())
                .setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<AppBarLayout>(R.id.appbar).visibility = View.GONE
                        if (isItemSelected) {
                            // With no recorded section fragment, it falls back to the pager's
                            // registered fragment at position 0.
                            if (currentSectionFragment == null) {
                                currentSectionFragment =
                                        (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter)
                                            ?.getRegisteredFragment(0) as Fragment
                            }
                            if (currentSectionFragment is SectionFragment) {
                                (currentSectionFragment as SectionFragment).updateCurrentItemByPosition(currentSectionPosition)
                            }
                        }
                    }
                })
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).animate()
                .translationX(-findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).width.toFloat())
                .setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).visibility = View.GONE
                    }
                })
        // The mask fades with the slide so the detail pane is uncovered as the menu leaves.
        findViewById<View>(R.id.storyDetailFragmentMask).animate().alpha(0f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.GONE
                    }
                })
    }

    /**
     * Landscape open animation, the reverse of the landscape close. The container shrinks from the
     * full screen width to the screen width minus the side-menu width, using the same positioning
     * formula. With a 1280 px screen and a 360 px menu, the container ends at 920 and the app
     * bar's x ends at 1280 - 920 - 360 = 0. The end callback pins both views at x = 0.
     */
    private fun animateDrawerOpenLandscape() {
        val screenWidth = AndroidCommons.screenWidth(this)
        val sideMenuWidth = AndroidCommons.getSideMenuWidth(PhoenixApplication.appContext)

        ValueAnimator.ofFloat(screenWidth.toFloat(), screenWidth.toFloat() - sideMenuWidth).apply {
            addUpdateListener { valueAnimator ->
                val value = (valueAnimator.animatedValue as Float).toInt()
                findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).layoutParams =
                        RelativeLayout.LayoutParams(value, findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).height).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        }
                findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).requestLayout()
                findViewById<AppBarLayout>(R.id.appbar).requestLayout()
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).requestLayout()
                findViewById<AppBarLayout>(R.id.appbar).x =
                        (screenWidth - findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).width -
                                findViewById<AppBarLayout>(R.id.appbar).width).toFloat()
                findViewById<AppBarLayout>(R.id.appbar).requestLayout()
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).x =
                        (screenWidth - findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).width -
                                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).width).toFloat()
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<AppBarLayout>(R.id.appbar).x = 0f
                    findViewById<AppBarLayout>(R.id.appbar).requestLayout()
                    findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).x = 0f
                    findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).requestLayout()
                }
            })
            interpolator = AccelerateDecelerateInterpolator()
            duration = 250
        }.start()
    }

    /**
     * Portrait open animation: the pager and the app bar translate back to 0 and the mask fades to
     * full opacity. openSideMenu has already made these views visible, so they are drawn while
     * they move.
     */
    private fun animateDrawerOpenPortrait() {
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).animate().translationX(0f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).visibility = View.VISIBLE
                    }
                })
        findViewById<AppBarLayout>(R.id.appbar).animate().translationX(0f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE
                    }
                })
        findViewById<View>(R.id.storyDetailFragmentMask).animate().alpha(1f).setDuration(250)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Acts only when the selected tab's fragment is a SectionFragment. It clears isDefaultState
     * before asking the fragment to change its pager state.
     */
    private fun changeViewPagerDefaultState() {
        val currentFragment = (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter)
                ?.getRegisteredFragment(findViewById<TabLayout>(R.id.sectionList).selectedTabPosition)
        if (currentFragment is SectionFragment) {
            currentFragment.isDefaultState = false
            currentFragment.changeViewPagerDefaultState()
        }
    }

    /**
     * Chooses the animation by orientation, and the landscape path ignores isItemSelected. enlarge
     * becomes true as soon as the animation starts, not when it ends.
     */
    private fun closeSideMenu(isItemSelected: Boolean) {
        if (isPortrait())
            animateDrawerClosePortrait(isItemSelected)
        else animateDrawerCloseLandscape()
        enlarge = true
    }

    /**
     * Shared by the Pause action and hideSideMenu.
     */
    private fun closeSideMenuAndChangePagerState() {
        closeSideMenu(false)
        changeViewPagerDefaultState()
    }

    /**
     * Tablets hand the ad config to the view model's interstitial loader. Phones build or reload
     * the adhesion banner. Both paths store the config in adsConfig.
     */
    private fun displayAds(sectionName: String, ad: Ads?) {
        if (isTablet())
            handleInterstitialTryAds(ad, sectionName)
        else handleTryAds(ad, sectionName)
    }

    /**
     * Returns the current page's title, or the Int 0 when the pager, its adapter or the title is
     * null. showErrorDisplay compares this value with a String, and 0 never matches.
     */
    private fun getCurrentTab() =
            findViewById<ViewPager>(R.id.mainSectionCollectionViewPager)?.adapter?.getPageTitle(
                    findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).currentItem) ?: 0

    /**
     * Inflates the layout and sets it as the content view. The tablet layout comes back as Left
     * and the phone layout as Right. Every later findViewById depends on this call having run
     * first.
     */
    private fun getLayoutBinding(): Either<ActivityHomeTabletBinding, ActivityHomeBinding> =
            if (isTablet())
                Either.left(DataBindingUtil.setContentView<ActivityHomeTabletBinding>(this,
                        R.layout.activity_home_tablet))
            else Either.right(DataBindingUtil.setContentView<ActivityHomeBinding>(this,
                    R.layout.activity_home))

    /**
     * Maps each view-model action to exactly one UI method. Any HomeAction type not listed falls
     * into the empty else branch. A null action is only logged.
     */
    private fun handleHomeViewData(action: HomeAction?) {
        when (action) {
            is CreateView -> initView(action)
            is NetworkAvailability -> handleNetworkAvailability(action)
            is OpenUrlInApp -> openUrl(action.url)
            is MoveToSection -> setCurrentSection(action.sectionName)
            is Close -> openLaunchActivity()
            is Stop, is Collapse -> selectHomeSection()
            is Back -> hideErrorDisplay()
            is Dismiss -> retryLoading()
            is Resume -> openSettingsActivity()
            is Retry -> closeSideMenu(true)
            is Pause -> closeSideMenuAndChangePagerState()
            is Refresh -> updateFragmentTimestamps()
            is Expand -> showAdhesionAd()
            is Reload -> hideAdhesionAd()
            is OpenShare -> startShareActivity(action.intent)
            is ShowAds -> displayAds(action.sectionName, action.ad)
            is OpenDeeplinkNews -> openDeeplink(action.news)
            is OpenAdditionalIntent -> action.intent?.let(::openIntent)
            is Start -> openSignIn()
            is ShowLoader -> showLoadingDialog(action.show)
            null -> logError(getLogTag(), "data should not be null")
            else -> {
            }
        }
    }

    /**
     * Tablet ad path: the view model loads an interstitial for the section instead of showing a
     * banner here.
     */
    private fun handleInterstitialTryAds(ads: Ads?, sectionName: String) {
        adsConfig = ads
        homeViewModel.loadInterstitial(ads, sectionName)
    }

    private fun handleTryAds(ads: Ads?, sectionName: String) {
        adsConfig = ads
        showAds(ads, sectionName)
    }

    /**
     * Empties and hides the adhesion container when the layout has one. Resetting the flag lets
     * the next showAdhesionAd attach the ad view again.
     */
    private fun hideAdhesionAd() {
        findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.let {
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer).removeAllViews()
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer).visibility = View.GONE
        }
        isAdhesionAdLoaded = false
    }

    /**
     * Runs on the CreateView action. On tablets the pane sizes are set before the toolbar, the
     * mask gestures, the error banner and the tabs are wired. A non-blank e-edition URL triggers
     * invalidateOptionsMenu, so onCreateOptionsMenu runs again and reveals that item. A non-blank
     * "key_story_url" extra in the launch intent makes the view model load that story.
     */
    private fun initView(createView: CreateView) {
        // Logs the stored PRID value, or an empty string when the preference is absent.
        LogEntriesService.logKeyValue("EMSMobileSDK_PRID", getSharedPreferences("EMSMobileSDK", Context.MODE_PRIVATE)?.getString("CDMS_PRID", "") ?: "")
        if (isTablet())
            setupTwoPanesView()
        setupToolbar()
        setupOverlayListener()
        setupErrorHandling()
        setupTabWithMoreSection(createView.moreOptionsSection)
        if (createView.eEditionUrl.isNotBlank()) {
            eEditionUrl = createView.eEditionUrl
            invalidateOptionsMenu()
        }
        when {
            intent.getStringExtra("key_story_url") != null -> {
                val storyUrl = intent.getStringExtra("key_story_url")
                when {
                    storyUrl != null && storyUrl.isNotBlank() -> homeViewModel.loadStory(storyUrl)
                    else -> openFromDeepLink = false
                }
            }
        }
    }

    /**
     * True only when the fragment exists, its current news is non-null, and that news equals the
     * given item. A null news argument therefore always yields false.
     */
    private fun isTheSameContent(currentNewsFragment: StoryDetailFragment?, news: News?) =
            (currentNewsFragment != null && currentNewsFragment.getCurrentNews() != null
                    && currentNewsFragment.getCurrentNews()!! == news)

    /**
     * Tracks the opening with the "Alert" navigation value. Tablets show the single story in the
     * detail pane at index 0, mark the deep-link flag and close the side menu. Phones start
     * StoryDetailActivity instead.
     */
    private fun openDeeplink(news: News) {
        trackStoryNavigation(news, news.sectionName, "Alert")
        if (isTablet()) {
            openFromDeepLink = true
            showStoryDetailFragment(news.sectionName, listOf(news), 0, false)
            closeSideMenu(false)
        } else {
            val intent = Intent(this, StoryDetailActivity::class.java)
            // The story list travels through the activity's companion field, not the intent; only
            // the title, index and deep-link flag are extras.
            StoryDetailActivity.newsList = listOf(news)
            intent.putExtra("section_title_key", news.sectionName)
            intent.putExtra("news_index_key", 0)
            intent.putExtra("open_from_deeplink_key", true)
            startActivity(intent)
        }
    }

    private fun openIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * finish() removes this screen, so the launch activity does not return here on back.
     */
    private fun openLaunchActivity() {
        val intent = Intent(this, LaunchActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun openSettingsActivity() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Makes the mask, the app bar and the pager visible before animating so they are drawn as they
     * slide in. Tracking runs while enlarge is still true, so a section-front view is recorded
     * only when the menu was closed. In landscape the mask stays hidden because the menu sits
     * beside the pane.
     */
    private fun openSideMenu() {
        findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.VISIBLE
        findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).visibility = View.VISIBLE
        trackShowSectionFront()
        if (isPortrait())
            animateDrawerOpenPortrait()
        else {
            findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.GONE
            animateDrawerOpenLandscape()
        }
        enlarge = false
    }

    private fun openSignIn() {
        startActivityForResult(SignInActivity.newIntent(this, false), REQUEST_CODE_SIGN_IN)
    }

    /**
     * Dismisses any loading dialog, such as the one shown for the e-edition, before opening the
     * in-app browser.
     */
    private fun openUrl(url: String) {
        dialog?.dismiss()
        InAppBrowser.open(url, this, "")
    }

    /**
     * Gets the current page's fragment through the adapter's getItem and asks it to reload its
     * sections, passing true.
     */
    private fun reloadCurrentSection() {
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager)?.apply {
            ((adapter as? SectionsPagerAdapter)
                    ?.getItem(currentItem) as BaseSectionFragment).reloadSections(true)
        }
    }

    /**
     * The new story pager is tagged with the section name, which is how showStoryDetailFragment
     * and the update methods find it later. commit() is asynchronous, so the tag lookup cannot
     * find the fragment until the transaction executes.
     */
    private fun replaceStoryDetailViewPagerContent(sectionName: String, newsList: List<FlexibleSectionItem<*>>, listPosition: Int, isItemClicked: Boolean) {

        val storyDetailViewPagerFragment = StoryDetailViewPagerFragment.getInstance(
                sectionName,
                newsList,
                listPosition,
                isItemClicked)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.storyDetailFragmentContainer, storyDetailViewPagerFragment, sectionName)
            commit()
        }
    }

    /**
     * Used by the Dismiss action. The banner is hidden first, and then the current page reloads.
     */
    private fun retryLoading() {
        hideErrorDisplay()
        reloadCurrentSection()
    }

    /**
     * Sets NAVIGATION before moving so that the next section-view tracking reports it.
     */
    private fun selectHomeSection() {
        appNav = AppNav.NAVIGATION
        moveToSection(PhoenixApplication.homeSectionName)
    }

    /**
     * Both layout variants get the same view model and this activity as lifecycle owner, so their
     * bound LiveData fields update while the activity is active.
     */
    private fun setContent() {
        getLayoutBinding().also { either ->
            when (either) {
                is Either.Right -> either.b.apply {
                    viewModel = homeViewModel
                    setLifecycleOwner(this@HomeActivity)
                }
                is Either.Left -> either.a.apply {
                    viewModel = homeViewModel
                    setLifecycleOwner(this@HomeActivity)
                }
            }
        }
    }

    /**
     * Formats the more-stories resource with an empty argument and removes that text from the
     * label, which leaves the bare section name. For example, a label made of that text plus
     * "Sports" becomes "Sports". A name the adapter does not know yields unavailablePosition and
     * is ignored. A known name jumps to its page without smooth scrolling.
     */
    private fun setCurrentSection(sectionLabel: String) {
        val moreStoriesItem = getString(R.string.more_stories_item, "")
        val sectionName = sectionLabel.replace(moreStoriesItem, "")
        (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter)?.apply {
            val position = getPositionAtSectionName(sectionName)

            if (position != unavailablePosition)
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).setCurrentItem(position, false)
        }
    }

    /**
     * A click on the toolbar's first child view asks the view model to emit home.
     */
    private fun setLogoClickListener() =
        findViewById<Toolbar>(R.id.homeToolbar).getChildAt(0).setOnClickListener { homeViewModel.emitHome() }

    /**
     * The empty listener makes the banner clickable, so taps on it are consumed instead of
     * reaching the views underneath. The close button also clears canShowErrorDisplay, which
     * suppresses later no-network banners.
     */
    private fun setupErrorHandling() {
        findViewById<View>(R.id.noConnectionItem)?.setOnClickListener { }
        findViewById<View>(R.id.noConnectionItem)?.let { view ->
            view.findViewById<ImageView?>(R.id.noConnectionCloseButton)?.apply {
                setOnClickListener {
                    canShowErrorDisplay = false
                    homeViewModel.hideErrorDisplay()
                }
            }
        }
        findViewById<View>(R.id.noConnectionItem)?.let { view ->
            view.findViewById<ImageView?>(R.id.noConnectionRetryButton)?.apply {
                setOnClickListener {
                    homeViewModel.retryLoading()
                }
            }

        }
    }

    /**
     * Returns the detector's result, so the mask keeps or drops the gesture depending on what the
     * listener methods return.
     */
    private fun setupOverlayListener() {
        findViewById<View>(R.id.storyDetailFragmentMask).setOnTouchListener { _, motionEvent ->
            gestureScanner.onTouchEvent(motionEvent)
        }
    }

    /**
     * Missing more-options config falls back to a default MoreOptionsSection. Nullable flags count
     * as off unless they are exactly true. When the section is enabled and marked first, the
     * section with id "More Options" moves to the front and the default page becomes 1, the
     * section that was first before. first{} throws when no section has that id.
     */
    private fun setupTabWithMoreSection(more: Option<MoreOptionsSection>) {
        val sectionsList: MutableList<Section> = PhoenixApplication.sections.values.toMutableList()
        val section = more.getOrElse { MoreOptionsSection() }

        if (section.enabled == true) {
            if (section.isFirst == true) {
                val moreOptionMenuSection = PhoenixApplication.sections.values.first { it.sectionId == "More Options" }
                sectionsList.remove(moreOptionMenuSection)
                sectionsList.add(0, moreOptionMenuSection)
                setupTabs(sectionsList, 1)
            } else setupTabs(sectionsList, 0)
        } else setupTabs(sectionsList, 0)
    }

    /**
     * Builds the adapter with the default page, binds the tabs to the pager and installs the
     * page-change listener. Every tab view is given a click listener that records its index. The
     * pager finally moves to defaultPosition without animation.
     */
    private fun setupTabs(sectionsList: List<Section>, defaultPosition: Int) {
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, sectionsList, defaultPosition)
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter = sectionsPagerAdapter
        findViewById<TabLayout>(R.id.sectionList).setupWithViewPager(findViewById(R.id.mainSectionCollectionViewPager))
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Makes the scroll callback capture the fragment of the page showing at rest only
            // once. Later changes rely on onPageSelected.
            private var first = true
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (first && positionOffset == 0f && positionOffsetPixels == 0) {
                    val sectionsPagerAdapter = findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter
                    currentSectionFragment = sectionsPagerAdapter?.getRegisteredFragment(position)
                    first = false
                }
            }

            override fun onPageSelected(position: Int) {
                // Pages whose fragment is not yet registered are skipped entirely. Otherwise the
                // fragment becomes currentSectionFragment and is marked visible. The adhesion flag
                // and the deep-link flag are reset, so each section shows its own banner.
                if (sectionsPagerAdapter.getRegisteredFragment(position) != null) {
                    val registeredFragment = sectionsPagerAdapter.getRegisteredFragment(position) as Fragment
                    currentSectionFragment = registeredFragment
                    registeredFragment.userVisibleHint = true
                    isAdhesionAdLoaded = false
                    openFromDeepLink = false
                    Apptentive.engage(this@HomeActivity, "view_section")

                    // Section pages load their content and reload the adhesion ad with the section
                    // name and "sectfront". Home pages also drop their bottom list padding.
                    if (registeredFragment is SectionFragment) {
                        registeredFragment.loadSections()
                        homeAdhesionAd?.loadAd(
                                AdsUtils.createAdRequestBuilder(registeredFragment.state.sectionName, "sectfront")
                                        .build())
                        if (registeredFragment is HomeFragment) {
                            registeredFragment.removeRecyclerPaddingBottom()
                        }
                    } else if (registeredFragment is MoreOptionsSectionFragment) {
                        findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(true, true)
                        if (isTablet())
                            registeredFragment.showTabletView()
                        else
                            homeAdhesionAd?.loadAd(
                                    AdsUtils.createAdRequestBuilder(registeredFragment.state.sectionName, "sectfront")
                                            .build())
                    }
                }
            }
        })
        // Each child of the tab strip, which is the TabLayout's first child, stores its own index
        // in currentSectionPosition when clicked.
        for (index in 0 until findViewById<TabLayout>(R.id.sectionList).tabCount) {
            (findViewById<TabLayout>(R.id.sectionList).getChildAt(0) as LinearLayout)
                    .getChildAt(index).setOnClickListener { currentSectionPosition = index }
        }
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).setCurrentItem(defaultPosition, false)
    }

    /**
     * Clears the title and sets the masthead logo before installing the toolbar as the action bar.
     * The logo click listener is attached last.
     */
    private fun setupToolbar() {
        with(findViewById<Toolbar>(R.id.homeToolbar)) {
            setTitle(R.string.empty_string)
            setLogo(R.drawable.icon_masthead)
        }
        setSupportActionBar(findViewById(R.id.homeToolbar))
        setLogoClickListener()
    }

    /**
     * Converts the screen width to dp, lets calculateMenuWidth derive the menu width, floors it at
     * 360 dp and converts it back to pixels. At density 2.0, a result of 300 dp becomes 360 dp,
     * which is 720 px. The app bar and the pager below it both take that width.
     */
    private fun setupTwoPanesView() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val dpWidth: Float = AndroidCommons.calculateMenuWidth(displayMetrics.widthPixels / displayMetrics.density)
        // The side menu is never narrower than 360dp
        val fitWidth = (if (dpWidth > 360f) dpWidth else 360f) * displayMetrics.density
        findViewById<AppBarLayout>(R.id.appbar).layoutParams =
                RelativeLayout.LayoutParams(fitWidth.toInt(), RelativeLayout.LayoutParams.WRAP_CONTENT)
        findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).layoutParams =
                RelativeLayout.LayoutParams(fitWidth.toInt(), RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                    addRule(RelativeLayout.BELOW, R.id.appbar)
                }

        // In portrait the detail container takes the full screen size over the menu and the mask
        // is shown. In landscape the container fills the space right of the app bar and the mask
        // is hidden.
        val params: RelativeLayout.LayoutParams? =
                if (isPortrait()) {
                    findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.VISIBLE
                    RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels)
                } else {
                    findViewById<View>(R.id.storyDetailFragmentMask).visibility = View.GONE
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        addRule(RelativeLayout.RIGHT_OF, R.id.appbar)
                    }
                }
        findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.storyDetailFragmentContainer).layoutParams = params
    }

    /**
     * Acts only while no banner is attached and an ad view exists. The container is hidden,
     * emptied, given the ad view and shown again. The slide-up animation plays once per process
     * because the application flag is cleared after its first use.
     */
    private fun showAdhesionAd() {
        if (!isAdhesionAdLoaded && homeAdhesionAd != null) {
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.removeAllViews()
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.addView(homeAdhesionAd)
            findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.visibility = View.VISIBLE
            if (PhoenixApplication.showAdhesionAnimation) {
                val slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up)
                findViewById<LinearLayout>(R.id.homeAdhesionAdsContainer)?.startAnimation(slideUp)
                PhoenixApplication.showAdhesionAnimation = false
            }
            isAdhesionAdLoaded = true
        }
    }

    /**
     * Each show request creates a new no-title dialog with a transparent background and the
     * progress layout. A hide request dismisses the most recently created dialog.
     */
    private fun showLoadingDialog(show: Boolean) {
        if (show) {
            dialog = Dialog(this)
            dialog?.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setContentView(R.layout.home_progress_bar)
                show()
            }
        } else {
            dialog?.dismiss()
        }
    }

    private fun startShareActivity(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Either button may be absent from the layout; a missing one is skipped. A no-network error
     * shows only the close button. Any other error shows only the retry button.
     */
    private fun toggleErrorActionButton(exception: GenericException) {
        var noNetworkCloseButton: ImageView? = null
        var noNetworkRetryButton: ImageView? = null

        findViewById<View?>(R.id.noConnectionItem)?.let { view ->
            view.findViewById<ImageView?>(R.id.noConnectionCloseButton)?.apply {
                noNetworkCloseButton = this
            }
        }

        findViewById<View?>(R.id.noConnectionItem)?.let { view ->
            view.findViewById<ImageView?>(R.id.noConnectionRetryButton)?.apply {
                noNetworkRetryButton = this
            }
        }

        exception.takeIf {
            it is ApiException.NoNetworkConnectionException
        }?.let {
            noNetworkCloseButton?.visibility = View.VISIBLE
            noNetworkRetryButton?.visibility = View.GONE
        } ?: kotlin.run {
            noNetworkCloseButton?.visibility = View.GONE
            noNetworkRetryButton?.visibility = View.VISIBLE
        }

    }

    /**
     * Records a navigation view of currentSectionName only when the side menu is closed (enlarge
     * is true).
     */
    private fun trackShowSectionFront() {
        if (enlarge)
            trackSectionSelected(name = currentSectionName, appNav = AppNav.NAVIGATION)
    }

    /**
     * Adds the story's byline to the tracking call and defaults the navigation value to
     * NAVIGATION.
     */
    private fun trackStoryNavigation(currentItem: News?,
                                     sectionName: String,
                                     appNav: String = AppNav.NAVIGATION.value) {
        homeViewModel.trackStoryOpen(currentItem, sectionName, appNav, getCurrentNewsByLine(currentItem))
    }

    /**
     * Refreshes timestamps on the selected tab's fragment when it is a SectionFragment or a
     * HomeFragment. The story pager registered under currentSectionName is refreshed as well.
     */
    private fun updateFragmentTimestamps() {

        (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter)
                ?.getRegisteredFragment(findViewById<TabLayout>(R.id.sectionList).selectedTabPosition)?.apply {
                    when (this) {
                        is SectionFragment -> updateTimestamps()
                        is HomeFragment -> updateTimestamps()
                    }
                }
        supportFragmentManager.findFragmentByTag(currentSectionName)?.takeIf { it is StoryDetailViewPagerFragment }?.apply {
            (this as StoryDetailViewPagerFragment).updateTimestamps()
        }
    }

    /**
     * Replaces the toolbar's params with ones that have no scroll flags, so the toolbar stays
     * pinned while content scrolls. Any other param values set earlier are discarded.
     */
    override fun disableFlags() {
        findViewById<Toolbar>(R.id.homeToolbar).layoutParams =
                AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    scrollFlags = 0
                }
    }

    /**
     * Scroll, enter-always and snap: the toolbar scrolls away with the content, reappears on any
     * upward scroll, and settles fully shown or fully hidden.
     */
    override fun enableFlags() {
        findViewById<Toolbar>(R.id.homeToolbar).layoutParams =
                AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
    }

    /**
     * Only forwards to the view model; the page change happens when a MoveToSection action comes
     * back.
     */
    override fun moveToSection(sectionName: String?) {
        homeViewModel.moveToSection(sectionName)
    }

    /**
     * The share request carries the component chosen in the share sheet, and its package becomes the
     * share source. The `return` inside the inline run exits onActivityResult when the component
     * is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == StoryDetailViewPagerFragment.SHARE_REQUEST_CODE) {
            data?.component?.run {
                if (TextUtils.isEmpty(flattenToShortString()))
                    return
                val shareSource = packageName
                // Missing extras yield empty titles.
                val sectionTitle = data.extras?.getString("currentSectionTitle") ?: ""
                val storyTitle = data.extras?.getString("storyTitle") ?: ""
                val sectionParams = data.extras?.getSerializable("params") as HashMap<String, String>

                // Shares made from the home section are tracked at Home page level; all others at
                // Section level.
                val pageLevel =
                    if (sectionTitle == PhoenixApplication.homeSectionName)
                                PageLevel.Home
                            else PageLevel.Section

                homeViewModel.trackShareIntent(data, sectionTitle, storyTitle, pageLevel, shareSource, sectionParams)
            }
        } else if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                homeViewModel.onSignInCompleted()
            } else {
                dialog?.dismiss()
            }
        }
    }

    /**
     * On tablets the pane sizes are rebuilt for the new orientation. Landscape then opens the side
     * menu and portrait closes it. Phones do nothing beyond the base call.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isTablet()) {
            if (isLandscape()) {
                setupTwoPanesView()
                openSideMenu()
            } else {
                setupTwoPanesView()
                closeSideMenu(false)
            }
        }
    }

    /**
     * The content view must be set before anything looks up views. The "appnav" extra must name an
     * AppNav constant, because valueOf throws otherwise. viewState is observed before the launch
     * call so that the actions it produces reach handleHomeViewData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent()
        intent.getStringExtra("appnav")?.let {
            appNav = AppNav.valueOf(it)
        }
        homeViewModel.viewState.observe(this, Observer { handleHomeViewData(it) })
        homeViewModel.onAppLaunch(this)
        homeViewModel.trackNotificationOpening(intent.getPushIdentifiers())
    }

    /**
     * The e-edition item is shown only once a non-blank URL has been stored. Otherwise the item
     * keeps the visibility set in the menu resource.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        if (eEditionUrl.isNotBlank() && menu != null)
            menu.findItem(R.id.toolbarActionEedition)?.isVisible = true
        return true
    }

    /**
     * Clears the shared fragment reference, so this instance's fragment is not held after it is
     * destroyed.
     */
    override fun onDestroy() {
        currentSectionFragment = null
        super.onDestroy()
    }

    /**
     * A story URL extra marks the navigation as ALERT. A notification-opened flag selects the home
     * section and, on a portrait tablet, opens the side menu. A non-empty URL sets the deep-link
     * flag and loads the story. Unlike initView, this check uses isNotEmpty, so a whitespace-only
     * URL is loaded here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getStringExtra("key_story_url") != null)
                appNav = AppNav.ALERT
            if (intent.getBooleanExtra("OPEN_FROM_NOTIFICATION", false)) {
                selectHomeSection()
                if (isTablet() && isPortrait())
                    openSideMenu()
            }
            when {
                intent.getStringExtra("key_story_url") != null -> {
                    val storyUrl = intent.getStringExtra("key_story_url")
                    when {
                        storyUrl != null && storyUrl.isNotEmpty() -> {
                            openFromDeepLink = true
                            homeViewModel.loadStory(storyUrl)
                        }
                        else -> openFromDeepLink = false
                    }
                }
            }
        }
    }

    /**
     * The current page title decides the page level and becomes currentSectionTitle. With no
     * adapter the title is null: the level is Section and the stored title is the text "null". The
     * e-edition item shows the loading dialog before the view model opens the edition.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val sectionName = findViewById<ViewPager>(
                R.id.mainSectionCollectionViewPager).adapter?.getPageTitle(
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).currentItem)

        val pageLevel =
            if (sectionName == PhoenixApplication.homeSectionName)
                PageLevel.Home
            else PageLevel.Section

        currentSectionTitle = findViewById<ViewPager>(
                R.id.mainSectionCollectionViewPager).adapter?.getPageTitle(
                findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).currentItem).toString()
        val id = item?.itemId
        if (id == R.id.toolbarActionEedition) {
            showLoadingDialog(true)
            homeViewModel.openEEdition(eEditionUrl, sectionName, pageLevel)
            return true
        } else if (id == R.id.mainSettingsBtn) {
            homeViewModel.openSettings()
            return true
        } else return super.onOptionsItemSelected(item)
    }

    /**
     * Unbinds the browser and stops time ticks; onResume starts both again, so the two calls stay
     * paired.
     */
    override fun onPause() {
        super.onPause()
        InAppBrowser.unbind(this)
        homeViewModel.stopTimeTickUpdates()
    }

    /**
     * Missing keys restore false and an empty name. If the menu was closed and a fragment tag was
     * saved, a StoryDetailFragment under that tag drops its content margins and the close
     * animation runs again.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        enlarge = savedInstanceState?.getBoolean(STATE_ENLARGED) ?: false
        currentSectionName = savedInstanceState?.getString(CURRENT_SECTION_NAME) ?: ""
        if (enlarge && currentSectionName.isNotBlank()) {
            supportFragmentManager.findFragmentByTag(currentSectionName)?.takeIf { it is StoryDetailFragment }?.apply {
                (this as StoryDetailFragment).setMarginsForStoryContent(false)
            }
            closeSideMenu(false)
        }
    }

    override fun onResume() {
        super.onResume()
        InAppBrowser.bind(this)
        homeViewModel.startTimeTickUpdates()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_ENLARGED, enlarge)
        outState.putString(CURRENT_SECTION_NAME, currentSectionName)
    }

    /**
     * The position is stored before the view model is asked to close the menu, so a close with an
     * item selected applies it.
     */
    override fun onSectionSelected(position: Int) {
        currentSectionPosition = position
        homeViewModel.closeSideMenu()
    }

    /**
     * Single taps on the mask close the side menu through the view model. On a more-options page,
     * the pager state changes too. Otherwise, the current story of a SectionFragment is tracked
     * together with the close, and nothing happens when there is no current story. The tap is
     * always consumed.
     */
    override fun onSingleTapUp(motionEvent: MotionEvent?): Boolean {
        if (currentSectionFragment is MoreOptionsSectionFragment)
            homeViewModel.closeSideMenuAndChangePagerState()
        else {
            val currentNews = (currentSectionFragment as? SectionFragment)?.currentItem
            currentNews?.let {
                homeViewModel.trackStoryOpenAndCloseSideMenu(
                        it,
                        SectionNameFormatter.format(currentSectionName),
                        AppNav.NAVIGATION.value,
                        getCurrentNewsByLine(it))
            }
        }
        return true
    }

    /**
     * Reverses the current side-menu state: a closed menu opens, and an open one closes.
     */
    override fun resizeStoryDetailFragment() {
        if (enlarge)
            openSideMenu()
        else closeSideMenu(false)
    }

    /**
     * Regaining the network hides the banner and reloads the current page. Losing it shows the
     * no-network banner. The empty section name has no effect on that branch.
     */
    fun handleNetworkAvailability(data: NetworkAvailability) {
        if (data.isAvailable) {
            isConnected = true
            hideErrorDisplay()
            reloadCurrentSection()
        } else {
            showErrorDisplay(ApiException.NoNetworkConnectionException(), "")
            isConnected = false
        }
    }

    /**
     * The view argument is ignored.
     */
    fun hideSideMenu(view: View) {
        closeSideMenuAndChangePagerState()
    }

    fun hideErrorDisplay() {
        findViewById<View?>(R.id.noConnectionItem)?.visibility = View.GONE
    }

    /**
     * Sets the banner buttons first. A no-network error shows the banner only while
     * canShowErrorDisplay is true. Any other error shows it only when the current tab's title
     * equals the given section name, and that also re-enables the flag. For example, after the
     * user closes the banner, a no-network error stays hidden. A later API error reported for
     * "Sports" while the Sports tab is current shows the banner and turns the flag back on.
     */
    fun showErrorDisplay(exception: GenericException, currentSectionName: String) {
        toggleErrorActionButton(exception)
        val currentTab = getCurrentTab()
        when {
            exception is ApiException.NoNetworkConnectionException -> if (canShowErrorDisplay) {
                showErrorDisplay(exception.messageId)
            }
            currentTab == currentSectionName -> {
                canShowErrorDisplay = true
                showErrorDisplay(exception.messageId)
            }
            else -> return
        }
    }

    /**
     * The message id is looked up as the name of a string resource in the application package.
     */
    private fun showErrorDisplay(messageId: String) {
        findViewById<View?>(R.id.noConnectionItem)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.noConnectionTextView).text =
                getString(resources.getIdentifier(messageId, "string", PhoenixApplication.appContext.packageName))
    }

    fun updateCanShowErrorDisplay() {
        canShowErrorDisplay = true
    }

    /**
     * Reports the pager's current page using the pending appNav value.
     */
    fun trackSectionFromFragment() {
        with(findViewById<ViewPager>(R.id.mainSectionCollectionViewPager)) {
            trackSectionSelected(currentItem, appNav = appNav)
        }
    }

    /**
     * A non-empty name selects the fragment by the adapter's position for that name, and the
     * position argument is used only when the name is empty. A fragment that is refreshing is
     * reported as REFRESH and its flag is cleared. After any report, appNav returns to SWIPE.
     */
    fun trackSectionSelected(position: Int = 0, name: String = "", appNav: AppNav) {
        if (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter != null) {
            val adapter = (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as SectionsPagerAdapter)
            val sectionFragment = adapter.getRegisteredFragment(adapter.getPositionAtSectionName(name).takeIf { name.isNotEmpty() } ?: position)

            sectionFragment?.apply {
                with(this as BaseSectionFragment) {
                    homeViewModel.trackSectionView(this.state.sectionName, if (isRefreshing) AppNav.REFRESH else appNav)
                    isRefreshing = false
                    this@HomeActivity.appNav = AppNav.SWIPE
                }
            }

        }
    }

    /**
     * Moves the selection in the selected SectionFragment to the given story. While the stored ad
     * config is enabled, it also asks the view model for an interstitial for that section.
     */
    override fun updateCurrentSectionListItem(position: Int) {
        val currentSectionFragment =
                (findViewById<ViewPager>(R.id.mainSectionCollectionViewPager).adapter as? SectionsPagerAdapter)
                        ?.getRegisteredFragment(findViewById<TabLayout>(R.id.sectionList).selectedTabPosition)
        if (currentSectionFragment is SectionFragment) {
            currentSectionFragment.apply {
                updateSelectedStoryOnTablet(position)
                showStorySelected(position, false)
            }
        }
        if (adsConfig?.enabled == true)
            (currentSectionFragment as? SectionFragment)?.let { homeViewModel.showInterstitial(it.state.sectionName) }
    }

    /**
     * Acts only on a story pager whose tag and title both equal the section name. The list is
     * replaced before the position is set, so the position refers to the new list.
     */
    override fun updateCurrentStoryDetailViewPagerItem(sectionName: String?, listPosition: Int, newsList: List<FlexibleSectionItem<*>>) {

        supportFragmentManager.findFragmentByTag(sectionName)
                .takeIf {
                    it is StoryDetailViewPagerFragment && it.title == sectionName
                }
                ?.apply {
                    (this as StoryDetailViewPagerFragment).run {
                        updateNewsList(newsList)
                        updateCurrentItem(listPosition)
                    }
                }
    }

    /**
     * Same tag-and-title match as above, but only the list is replaced and the current story is
     * kept.
     */
    override fun updateStoryDetailViewPagerItems(sectionName: String?, newsList: List<FlexibleSectionItem<*>>) {

        supportFragmentManager.findFragmentByTag(sectionName)
                .takeIf {
                    it is StoryDetailViewPagerFragment && it.title == sectionName
                }
                ?.apply {
                    (this as StoryDetailViewPagerFragment).updateNewsList(newsList)
                }
    }

    /**
     * Returning true on down keeps the mask receiving the rest of the gesture, which is needed for
     * onSingleTapUp to fire.
     */
    override fun onDown(motionEvent: MotionEvent?) = true

    override fun onShowPress(motionEvent: MotionEvent?) {
    }

    /**
     * Flings and scrolls on the mask are consumed without any action.
     */
    override fun onFling(event1: MotionEvent?, event2: MotionEvent?, velocityX: Float, velocityY: Float) = true

    override fun onScroll(event1: MotionEvent?, event2: MotionEvent?, distanceX: Float, distanceY: Float) = true

    override fun onLongPress(e: MotionEvent?) {
    }

    /**
     * Ad loading is requested from the view model, which replies with a ShowAds action.
     */
    override fun setUpAds(currentSectionName: String) {
        homeViewModel.loadAds(currentSectionName)
    }

    /**
     * Public callback from the fragments; it forwards to setUpAds, unlike the private overload
     * below.
     */
    override fun showAds(sectionName: String) {
        setUpAds(sectionName)
    }

    /**
     * With ads enabled, the adhesion view is created once from both configured unit ids and the
     * tablet check, and then a "sectfront" request is loaded for the section. With ads disabled,
     * the pager gets a bottom margin instead. That branch requires the pager's params to be
     * CoordinatorLayout.LayoutParams.
     */
    private fun showAds(adsConfiguration: Ads?, sectionName: String) {
        if (adsConfiguration?.enabled == true) {
            if (homeAdhesionAd == null) {
                homeAdhesionAd = AdsUtils.createAdView(this, adsConfiguration.admob?.tablet?.adUnitId, adsConfiguration.admob?.phone?.adUnitId, isTablet())
                homeAdhesionAd?.setAdListener(adhesionAdListener)
            }
            homeAdhesionAd?.loadAd(AdsUtils.createAdRequestBuilder(sectionName, "sectfront").build())
        } else {
            val params = findViewById<ViewPager>(R.id.mainSectionCollectionViewPager)?.layoutParams as CoordinatorLayout.LayoutParams
            params.bottomMargin = resources.getDimension(R.dimen.home_padding_bottom).toInt()
            findViewById<ViewPager>(R.id.mainSectionCollectionViewPager)?.layoutParams = params
        }
    }

    /**
     * Puts the static more-options layout in the detail pane under the title's tag. A null title
     * becomes the text "null" for both the tag and currentSectionName.
     */
    override fun showMoreOptionTabletView(title: String?) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.storyDetailFragmentContainer, StaticLayoutFragment.getInstance(R.layout.fragment_more_options_tablet_detail, title.toString()), title.toString())
            commit()
        }
        currentSectionName = title.toString()
    }

    /**
     * A blank section name is ignored. With no fragment under that tag, the story pager is
     * created, and tracked first only on a landscape tablet not opened from a deep link. An
     * existing pager is replaced only when its current story differs, otherwise it takes the new
     * list; one with no current story, or another fragment type under the tag, is left as is.
     */
    override fun showStoryDetailFragment(currentSectionName: String?, sectionList: List<FlexibleSectionItem<*>>, listPosition: Int, isItemClicked: Boolean) {
        if (currentSectionName.isNullOrBlank()) return
        supportFragmentManager.findFragmentByTag(currentSectionName).also {
            if (it == null) {
                if (storyNavigation && isTablet() && !isPortrait() && !openFromDeepLink)
                    trackStoryNavigation(sectionList.getOrNull(listPosition) as News?, currentSectionName)
                replaceStoryDetailViewPagerContent(currentSectionName, sectionList, listPosition, isItemClicked)
            } else if (it is StoryDetailViewPagerFragment) {
                if (it.currentPage != null) {
                    val currentNews = sectionList.getOrNull(listPosition) as News?
                    if (!isTheSameContent(it.currentPage, currentNews))
                        replaceStoryDetailViewPagerContent(currentSectionName, sectionList, listPosition, isItemClicked)
                    else updateCurrentStoryDetailViewPagerItem(currentSectionName, listPosition, sectionList)
                }
            }
        }
        // Recorded even when nothing was replaced, so later tag lookups and the saved state point
        // at this section.
        this.currentSectionName = currentSectionName
    }

    /**
     * Marks the navigation as STORY_TAP before requesting the section change, so the resulting
     * section view is tracked as such.
     */
    override fun tapSectionHeader(sectionName: String?) {
        appNav = AppNav.STORY_TAP
        moveToSection(sectionName)
    }

    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
    }
}

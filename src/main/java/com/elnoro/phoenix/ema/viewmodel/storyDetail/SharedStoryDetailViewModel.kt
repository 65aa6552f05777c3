package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.PaywallService2
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * State shared by the story screen and its pages: the adhesion ad strip (state), the paywall stop panel of a page
 * (storyDetailsViewData), the current story's comment count and the next-story footer.
 */
class SharedStoryDetailViewModel(
    application: Application,
    private val paywallService: PaywallService2,
    private val omnitureService: OmnitureService,
    private val interstitialAdManager: InterstitialAdManager,
    private val sectionService: SectionService2
) : BaseViewModel(application) {

    val state = MutableLiveData<AdhesionState>()
    val storyDetailsViewData = MutableLiveData<AdhesionState>()
    /** The story URL and its comment count. */
    val comments = MutableLiveData<Pair<String, Int>>()
    /** Counts the taps on the next-story footer; the pager moves one page on each. */
    val nextStory = MutableLiveData<Int>()
    private val disposables = CompositeDisposable()
    private var sectionTitle = ""
    private var totalPages = 0
    private var stopPanelType: StoryDetailType? = null

    fun onAdFailed() {
        state.value = AdsHiddenState
    }

    fun onAdLoaded() {
        state.value = AdsVisibleState()
    }

    fun onAdOpened() {
        omnitureService.trackEvent(getApplication(), sectionTitle, sectionTitle, OmnitureService.PageLevel.Story,
            "story", "Adhesion Ad Opened")
    }

    fun resetTotalPages() {
        totalPages = 0
    }

    fun configureAds(ads: Ads?, sectionTitle: String) {
        this.sectionTitle = sectionTitle
        state.value = AdsStatusState(ads?.enabled == true)
        state.value = ResumeState
    }

    fun updateSectionTitle(sectionTitle: String) {
        this.sectionTitle = sectionTitle
        totalPages++
    }

    fun updateComments(url: String, count: Int) {
        comments.value = url to count
    }

    fun onNextStoryClick() {
        nextStory.value = (nextStory.value ?: 0) + 1
    }

    /**
     * Asks the paywall whether the story may be read; when it may not, its page shows the stop panel.
     */
    fun meterStory(news: News?) {
        news ?: return
        disposables.add(paywallService.checkPaywall(getApplication(), news)
            .take(1)
            .observeOn(RxSchedulers.ui())
            .subscribe({ response ->
                storyDetailsViewData.value = if (response.allowAccess) AdsVisibleState()
                else AdsStatusState(false, news.id.orEmpty(), true, response.stopPanelType)
            }, { LogEntriesService.logError(getLogTag(), "Paywall", it.message.orEmpty()) }))
    }

    /**
     * Runs the action (the gallery, the video) only when the paywall lets the story be read.
     */
    fun executeAction(news: News, action: () -> Unit?) {
        disposables.add(paywallService.checkPaywall(getApplication(), news)
            .take(1)
            .observeOn(RxSchedulers.ui())
            .subscribe({ response ->
                if (response.allowAccess) action()
                else storyDetailsViewData.value = AdsStatusState(false, news.id.orEmpty(), true, response.stopPanelType)
            }, { LogEntriesService.logError(getLogTag(), "Paywall", it.message.orEmpty()) }))
    }

    fun updateStopPanel(type: StoryDetailType) {
        stopPanelType = type
    }

    fun showStopPanel(newsId: String, type: StoryDetailType, params: HashMap<String, String>) {
        stopPanelType = type
        omnitureService.trackEvent(getApplication(), sectionTitle, newsId, OmnitureService.PageLevel.Story,
            "paywall", "Stop Panel: ${type.javaClass.simpleName}", params)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}

/*
 * Drives the story screen through the single `state` LiveData. `loadNews` and `loadConfig` each
 * take the first value of a service stream, switch to the UI scheduler and publish either that
 * result or a fallback state. The ad-refresh setters follow the screen's lifecycle, so a resume
 * that comes straight after a pause publishes `ReloadState`. Page views go to `OmnitureService`
 * with the module added to the parameters. Both subscriptions are held in one
 * `CompositeDisposable`, which is disposed when the view model is cleared.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The story screen: loads a story by id (deep links, the series list) and the ads config, tracks shares.
 */
class StoryDetailActivityViewModel(
    private val sectionService: SectionService2,
    private val omnitureService: OmnitureService,
    private val newsService: NewsService,
    application: Application
) : BaseViewModel(application) {

    /**
     * It is written with `setValue`, which must run on the main thread; that is why both loads
     * call `observeOn(RxSchedulers.ui())` before subscribing.
     */
    val state = MutableLiveData<StoryDetailState>()
    private val disposables = CompositeDisposable()
    /**
     * It starts at NONE, and only the PAUSED value changes what a later resume does.
     */
    private var adRefreshState = AdRefreshState.NONE

    private enum class AdRefreshState { NONE, ADDED, PAUSED, RESUMED }

    /**
     * A story that cannot be loaded closes the screen.
     */
    fun loadNews(newsId: String?, sectionTitle: String?, isOpenedFromSeriesList: Boolean) {
        // `take(1)` ends the subscription after the first story, so a later emission from the
        // service never replaces a story that is already shown.
        disposables.add(newsService.getStory(newsId.orEmpty(), sectionTitle.orEmpty())
            .take(1)
            .observeOn(RxSchedulers.ui())
            .subscribe({ state.value = NewsLoadedState(it) }, {
                LogEntriesService.logError(getLogTag(), "Story $newsId", it.message.orEmpty())
                // The state is published after the error is logged, so every failure reaches the
                // log before the screen acts on it.
                state.value = CloseState
            }))
    }

    fun loadConfig() {
        disposables.add(sectionService.getAds()
            .take(1)
            .observeOn(RxSchedulers.ui())
            .subscribe({ state.value = AdsLoadState(it) }, { state.value = AdsLoadState(null) }))
    }

    fun setAdRefreshStateAdded() {
        adRefreshState = AdRefreshState.ADDED
    }

    fun setAdRefreshStatePause() {
        adRefreshState = AdRefreshState.PAUSED
    }

    /**
     * Coming back to a paused screen asks its pages to count again.
     */
    fun setAdRefreshStateResume() {
        // For example, ADDED then PAUSED then resume publishes `ReloadState`. A resume from NONE,
        // ADDED or RESUMED publishes nothing.
        if (adRefreshState == AdRefreshState.PAUSED) state.value = ReloadState
        adRefreshState = AdRefreshState.RESUMED
    }

    fun track(pageTitle: String, storyTitle: String, pageLevel: OmnitureService.PageLevel, module: String,
              params: HashMap<String, String>) {
        // `plus` builds a new map in which the module pair wins over any "module" key already in
        // `params`. For example, {"module":"a","x":"1"} with module "b" gives
        // {"module":"b","x":"1"}.
        omnitureService.trackPage(getApplication(), pageTitle, storyTitle, pageLevel, params = params + ("module" to module))
    }

    override fun onCleared() {
        // Disposing the subscriptions stops any pending load from writing into `state` after the
        // screen is gone.
        disposables.dispose()
        super.onCleared()
    }
}

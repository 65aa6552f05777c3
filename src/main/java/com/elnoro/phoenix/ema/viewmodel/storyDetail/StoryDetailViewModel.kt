/*
 * Holds the state of one story page and passes it to the view one `StoryDetailViewData` at a time
 * through `viewData`. `loadNewsDetails` publishes content data once the ads config and the
 * subscriptions config have each given a first value. `onLeadAssetClick` and `onVideoClick` then
 * replace it with a gallery or a video. Share counts come back in a new LiveData on each call, and
 * two flags only store the app-bar and main-stage layout for the view to read back. Network
 * subscriptions share one `CompositeDisposable`, which `onCleared` disposes.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.common.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.AuthService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.services.SubscriptionService2
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.ui.NewsTypeHelper
import com.elnoro.phoenix.ema.view.fragment.SeriesToutFragment
import com.elnoro.phoenix.ema.viewmodel.BaseViewModel
import com.gen.rxbilling.client.RxBilling
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.CompositeDisposable

/**
 * One story page: its content with the ads config, its lead asset (gallery or video), the comment count and the
 * market time zone of its timestamp.
 */
class StoryDetailViewModel(
    private val newsService: NewsService,
    private val sectionService: SectionService2,
    private val omnitureService: OmnitureService,
    private val authService: AuthService,
    private val rxBilling: RxBilling,
    private val subscriptionService: SubscriptionService2,
    application: Application
) : BaseViewModel(application) {

    /**
     * Rx callbacks use `postValue` because no `observeOn` switches them to the main thread. The
     * click handlers run on the main thread and use `value` directly.
     */
    val viewData = MutableLiveData<StoryDetailViewData>()
    /**
     * It is exposed only as a read-only `LiveData` through `getMarketTimezone`.
     */
    private val marketTimezone = MutableLiveData<MarketTimezone>()
    private val disposables = CompositeDisposable()
    private var appBarCollapsed = false
    private var mainStageAreaResized = false

    init {
        sectionService.getMarketTimezone().map { marketTimezone.value = it }
    }

    fun getMarketTimezone(): LiveData<MarketTimezone> = marketTimezone

    /**
     * Each call starts its own request and returns a new LiveData. Success and failure both arrive
     * wrapped in a `Try`, so the caller must check which one it got.
     */
    fun getFacebookGraphShare(url: String?): LiveData<Try<FacebookGraphShare>> {
        val share = MutableLiveData<Try<FacebookGraphShare>>()
        disposables.add(newsService.getFacebookShares(url)
            .subscribe({ share.postValue(Try.just(it)) }, { share.postValue(Try.raiseError(it)) }))
        return share
    }

    fun setAppBarCollapsed(collapsed: Boolean) {
        appBarCollapsed = collapsed
    }

    /**
     * It is false until the view calls the setter, because the view model only stores the flag.
     */
    fun isAppBarCollapsed() = appBarCollapsed

    fun setMainStageAreaResized(resized: Boolean) {
        mainStageAreaResized = resized
    }

    fun isMainStageAreaResized() = mainStageAreaResized

    /**
     * The page's content waits for the ads config, which places the inline ads, and for the subscriptions config,
     * which says whether the subscriber-only pill shows.
     */
    fun loadNewsDetails() {
        // Each source is cut to one value, so `combineLatest` emits at most once, when both have
        // answered. If either source completes without a value, nothing is published. The pill
        // flag is false when the config is None or its `enabled` is None; it is true only for an
        // `enabled` of Some(true).
        disposables.add(Flowable.combineLatest(
            sectionService.getAds().take(1),
            subscriptionService.subscriptionConfig.take(1),
            BiFunction { ads: Ads, config: arrow.core.Option<com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig> ->
                NewsContentViewData(ads, config.flatMap { it.enabled }.getOrElse { false })
            })
            .subscribe({ viewData.postValue(it) }, { logError(it) }))
    }

    /**
     * A gallery story shows the photos of its gallery, a picture lead shows its pictures; a video lead plays.
     */
    fun onLeadAssetClick(news: News?) {
        // A null story, null lead items or an empty lead list all return without touching
        // `viewData`.
        val lead = news?.leadItems?.firstOrNull() ?: return
        when {
            // The video test comes first. A photos story whose first lead asset is "videoIngest"
            // therefore plays as a video and is not shown as a gallery.
            NewsTypeHelper.isVideoType(news.newsType) || lead.assetType == "videoIngest" -> onVideoClick(news, null)
            // The gallery's photos are fetched from the first lead's `href`, and only the first
            // answer is used.
            news.newsType == NewsType.PHOTOS_STORY_CELL || lead.assetType == "gallery" ->
                disposables.add(newsService.getPhotoGallery(lead.href, news.title.orEmpty(), news.sectionName)
                    .take(1)
                    .subscribe({ viewData.postValue(GalleryViewData(it)) }, { logError(it) }))
            else -> viewData.value = GalleryViewData(news.leadItems.orEmpty().filter { it.assetType == "picture" })
        }
    }

    /**
     * Called from `onLeadAssetClick`, `ads` is always null, so the player gets a default `Ads()`.
     * The video URI is None when there are no sources.
     */
    fun onVideoClick(news: News, ads: Ads?) {
        viewData.value = VideoViewData(
            news.brightcoveId.orEmpty(),
            news.sources?.firstOrNull()?.uri.toOption(),
            ads ?: Ads(),
            news.photographer.orEmpty(),
            news.title.orEmpty(),
            news.leadItems?.firstOrNull()?.id.orEmpty(),
            news.publication,
            news.id
        )
    }

    /**
     * The series tout opens the list of the series' stories.
     */
    fun onToutClick(context: Context, news: News?) {
        // Without a series tout, nothing opens.
        val tout = news?.storiesTout ?: return
        // The context must be a `FragmentActivity`, or the cast throws `ClassCastException`.
        SeriesToutFragment.newInstance(tout, news.id.orEmpty())
            .show((context as FragmentActivity).supportFragmentManager, SeriesToutFragment.TAG)
    }

    private fun logError(error: Throwable) {
        // A null error message is logged as an empty string.
        LogEntriesService.logError(getLogTag(), "Story details", error.message.orEmpty())
    }

    override fun onCleared() {
        // Disposing also cancels pending share lookups, and the LiveData they returned then never
        // gets a value.
        disposables.dispose()
        super.onCleared()
    }
}

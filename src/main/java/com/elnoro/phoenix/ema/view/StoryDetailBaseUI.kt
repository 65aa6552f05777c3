/*
 * Builds the story detail screen: small helpers fill the topic, byline, timestamp, credit and
 * photo-count views, and loadStoryContent assembles the article HTML from a template resource
 * before loading it into a web view. The article body goes through one fixed sequence of string
 * edits: inner ad slots, highline blocks, restyled tables, inline images, then inline videos and
 * embeds. When the page finishes loading, the attached WebViewClient uses the article's content
 * height to render tablet ads into a side web view, then sets up the next-story footer. Links
 * tapped in either web view are intercepted and routed by openUrl to the video player, gallery,
 * in-app browser, dialer or mail chooser. The only state kept across calls is the memoize cache
 * behind byLineText.
 */
package com.elnoro.phoenix.ema.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import arrow.core.Try
import arrow.core.getOrElse
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.commons.model.Set
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SectionNameFormatter
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.formatAdSection
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.ImageLoadRequest
import com.elnoro.phoenix.ema.util.ui.ImageLoader
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import io.reactivex.functions.Consumer
import java.util.Locale

object StoryDetailBaseUI {
    /**
     * Kept as a function value so loadStoryContent can pass it to the page-finished clients as
     * tabletAdsRenderer; height is the article view's contentHeight once loading has finished, and
     * it decides whether a second ad fits.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private val showTabletAds = { rightContainerFirstAddWebView: WebView,
                                  context: Context,
                                  ads: Ads,
                                  height: Int,
                                  currentNews: News,
                                  activity: Activity,
                                  newsService: NewsService,
                                  omnitureService: OmnitureService ->

        val firstAdTemplate = context.resources.getString(R.string.html_tablet_ads)
        val firstAd = getFirstTabletAd(context, ads, height)

        with(rightContainerFirstAddWebView) {
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true

            // On API 24 and later, this view gets third-party cookies and a client that overrides
            // the WebResourceRequest variant of shouldOverrideUrlLoading; older devices get the
            // String variant instead. Either way, every tapped link goes to openUrl.
            if (Build.VERSION.SDK_INT >= 24) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                webViewClient = createExternalLinkClient(context, currentNews, activity, ads, newsService, omnitureService)
            } else {
                CookieManager.getInstance().setAcceptCookie(true)
                webViewClient = createUrlWebViewClient(context, currentNews, activity, ads, newsService, omnitureService)
            }

            // An empty secondAd means the height left no room; the template's second slot is then
            // blanked and PKG_B is removed.
            val secondAd = getSecondTabletAd(context, ads, height)

            // With a second ad, PKG_B and PKG_C become "b" and "c" and the margin is recomputed;
            // for example, height 1050 gives (1050-250)/4 = 200px. Without one, PKG_C is left as
            // it is in the template.
            loadDataWithBaseURL("http://localhost/", if (secondAd.isNotBlank())
                firstAdTemplate.replace("<!-- %content_firstad% -->", firstAd.replace("PKG_B", "b"))
                        .replace("SECTION_PLACEHOLDER", formatAdSection(currentNews.showsInSection))
                        .replace("<!-- %content_secondad% -->", secondAd)
                        .replace("SECTION_PLACEHOLDER", formatAdSection(currentNews.showsInSection))
                        .replace("PKG_C", "c")
                        .replace("flex-end;margin-top:0px", "flex-end;margin-top:${((height-250)/4)}px") //sets the top margin to a quarter of the height left after the first ad
            else
                firstAdTemplate.replace("<!-- %content_firstad% -->", firstAd.replace("PKG_B", ""))
                        .replace("SECTION_PLACEHOLDER", formatAdSection(currentNews.showsInSection))
                        .replace("<!-- %content_secondad% -->", ""), "text/html; charset=UTF-8", "UTF-8", null)
        }
    }

    /**
     * Client for the tablet ad view on devices below API 24. Returning true after openUrl keeps
     * the WebView from navigating itself, so a tapped ad never replaces the ad page.
     */
    private fun createUrlWebViewClient(context: Context,
                                       currentNews: News,
                                       activity: Activity,
                                       ads: Ads,
                                       newsService: NewsService,
                                       omnitureService: OmnitureService) = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            openUrl(url, context, currentNews, activity, ads, newsService, omnitureService)
            return true
        }
    }

    /**
     * Only a null or blank topic changes visibility; a present topic sets the text and leaves
     * visibility as the layout had it.
     */
    fun showTopic(currentNews: News, topicTitleTextView: TextView) {
        if(currentNews.topic.isNullOrBlank()) {
            topicTitleTextView.visibility = View.GONE
        } else {
            topicTitleTextView.text = currentNews.topic
        }
    }

    /**
     * The order of choice is fixed: video-ingest stories credit the photographer, then the writers
     * list wins over the author node, else the result is empty. memoize caches results per
     * argument triple, so calls with equal News and labels return the first string computed.
     * Example: with no writers and author names ["Ann"], labels "By"/"and" give "By Ann".
     */
    val byLineText = { currentNews: News, byTitle: String, andTitle: String ->
        if (currentNews.assetType == "videoIngest") {
            "$byTitle ${currentNews.photographer ?: ""}"
        } else if (currentNews.writers.isNotEmpty()) {
            // Both builders return lambdas, and the trailing () runs them at once.
            getByLineFromWriters(currentNews, byTitle, andTitle)()
        } else if (currentNews.author != null) {
            getByLineFromAuthorNode(currentNews.author, byTitle, andTitle)()
        } else {
            ""
        }
    }.memoize()

    private fun getByLineFromAuthorNode(currentNewsAuthor: Author?, byText: String, andText: String): () -> String = {
        if (currentNewsAuthor != null) {
            val names = currentNewsAuthor.names?.filter { it != null }
            var byLine = if (names != null && names.isNotEmpty()) {
                var namesLine = ""
                for (index in names.indices) {
                    // Every occurrence of byText, ignoring case, is removed from each name before
                    // the label is added. A blank name adds nothing, and the label only precedes
                    // the first entry. Example: ["Ann Lee", "Bo Kim"] with "By"/"and" becomes "By
                    // Ann Lee and Bo Kim".
                    val name = names[index]?.replace(byText, "", true) ?: ""
                    namesLine += if (index == 0) {
                        if (!name.isBlank()) "$byText $name" else name
                    } else {
                        if (!name.isBlank()) " $andText $name" else name
                    }
                }
                namesLine
            } else {
                ""
            }

            if (currentNewsAuthor.emails != null && currentNewsAuthor.emails.isNotEmpty()) {
                val emails = currentNewsAuthor.emails.filter { it != null }
                if (emails.isNotEmpty()) {
                    for (index in emails.indices) {
                        val email = emails[index] ?: ""
                        byLine += if (index == 0) {
                            // the first email is separated from the names when there are any
                            if (names != null && names.isNotEmpty() && !email.isBlank()) " | $email" else email
                        } else {
                            if (!email.isBlank()) " $andText $email" else email
                        }
                    }
                }
            }
            byLine
        } else {
            ""
        }
    }

    /**
     * Writers whose name and email are both blank are dropped. Named writers form the "By … and …"
     * part, and writers with an email add an address part, joined by " | " only when some name was
     * written. Example: [(Ann, a@x), (blank, b@x)] gives "By Ann | a@x and b@x".
     */
    private fun getByLineFromWriters(currentNews: News, byText: String, andText: String): () -> String = {
        val writers = currentNews.writers.filter { !it.name.isBlank() || !it.email.isBlank() }
        var byLine = ""
        if (writers.isNotEmpty()) {
            val namedWriters = writers.filter { !it.name.isBlank() }
            if (namedWriters.isNotEmpty()) {
                byLine = ""
                for (index in namedWriters.indices) {
                    byLine += if (index == 0)
                        "$byText ${namedWriters[index].name.replace(byText, "", true)}"
                    else
                        " $andText ${namedWriters[index].name.replace(byText, "", true)}"
                }
            }
            val emailWriters = writers.filter { !it.email.isBlank() }
            if (emailWriters.isNotEmpty()) {
                for (index in emailWriters.indices) {
                    byLine += if (index == 0) {
                        if (namedWriters.isNotEmpty()) " | ${emailWriters[index].email}" else emailWriters[index].email
                    } else {
                        " $andText ${emailWriters[index].email}"
                    }
                }
            }
        }
        byLine
    }

    /**
     * A count of 0 or 1 leaves the view untouched, so it keeps the visibility the layout gives it;
     * 150 images show "99+ PHOTOS".
     */
    fun showPhotoCount(currentNews: News, photoCountTextView: TextView?) {
        if (currentNews.imageCount > 1) {
            photoCountTextView?.text = "${formatPhotoCount(currentNews.imageCount)} PHOTOS"
            photoCountTextView?.visibility = View.VISIBLE
        }
    }

    fun observeFacebookComments(onCommentCount: (Int) -> Unit, storyDetailViewModel: StoryDetailViewModel, url: String?, lifecycleOwner: LifecycleOwner) {
        // Try.map runs only on Success, so onCommentCount is never called when the share lookup fails.
        storyDetailViewModel.getFacebookGraphShare(url).observe(lifecycleOwner, Observer<Try<FacebookGraphShare>> { result ->
            result?.map {
                onCommentCount(it.commentCount)
                it
            }
        })
    }

    /**
     * Does nothing when the story has no tout. Otherwise it shows the teaser and uses the first
     * lead text entry as the description, which is null when that list is missing or empty.
     */
    fun showStoriesTout(news: News, layoutHighlineTeaser: ConstraintLayout?, headerTextView: TextView?, descriptionTextView: TextView?) {
        news.storiesTout?.let {
            layoutHighlineTeaser?.visibility = View.VISIBLE
            headerTextView?.text = it.title
            descriptionTextView?.text = it.leadtext?.firstOrNull()?.text
        }
    }

    /**
     * Reads the timezone LiveData's current value once instead of observing it, so if the timezone
     * has not arrived yet, the timestamp stays hidden for this bind. A missing modified date or a
     * blank abbreviation also hides it.
     */
    fun showTimestamp(storyDetailViewModel: StoryDetailViewModel, currentNews: News, timeStampTextView: TextView) {
        val timezone = storyDetailViewModel.getMarketTimezone().value
        val modifiedDate = currentNews.modifiedDate
        val timezoneAbbr = timezone?.abbreviation
        if (modifiedDate != null && timezoneAbbr != null && timezoneAbbr.isNotBlank()) {
            timeStampTextView.run {
                text = TimeUtils.formatTimeAgo(modifiedDate.toLong(), timezoneAbbr, context)
            }
        } else {
            timeStampTextView.visibility = View.GONE
        }
    }

    /**
     * A non-empty URL loads the same image twice, once sharp and once blurred. An empty one
     * collapses the lead area and the photo count and stops the progress bar right away.
     */
    fun loadLeadAsset(
        thumbnailUrl: String,
        leadAssetImageView: ImageView,
        leadAssetImageViewBlurred: ImageView,
        leadAssetWrapper: RelativeLayout,
        disableLeadAssetProgressBar: () -> Unit,
        transformLeadImageView: (Int, Int)-> Unit,
        photosCount: LinearLayout) {
        if (thumbnailUrl.isNotEmpty()) {
            loadLeadImage(thumbnailUrl, leadAssetImageView, false, disableLeadAssetProgressBar, transformLeadImageView)
            loadLeadImage(thumbnailUrl, leadAssetImageViewBlurred, true, disableLeadAssetProgressBar, transformLeadImageView)
        } else {
            leadAssetWrapper.visibility = View.GONE
            photosCount.visibility = View.GONE
            disableLeadAssetProgressBar()
        }
    }

    /**
     * Only the sharp image passes the callbacks, so the progress bar and the lead image transform
     * follow that load, not the blurred one.
     */
    private fun loadLeadImage(thumbnailUrl: String, imageView: ImageView, blurred: Boolean, disableLeadAssetProgressBar: () -> Unit, transformLeadImageView: (Int, Int) -> Unit) {
        if(blurred)
            ImageLoader.loadImage(ImageLoadRequest(thumbnailUrl, imageView))
        else
            ImageLoader.loadImage(ImageLoadRequest(thumbnailUrl, imageView), disableLeadAssetProgressBar, transformLeadImageView)
    }

    /**
     * Fires the Apptentive "view_comments" event before launching the comments screen; a null URL
     * is passed as an empty string. The transition override follows startActivity so that the
     * slide-up applies to this launch.
     */
    fun openComments(activity: Activity, url: String?, newsSection: String, newsTitle: String, appStoryId: String, appContentSource: String) {
        Apptentive.engage(activity, "view_comments")
        activity.startActivity(FacebookCommentsActivity.makeIntent(activity, url ?: "", newsSection, newsTitle, appStoryId, appContentSource))
        activity.overridePendingTransition(R.anim.fb_slide_up, R.anim.no_change)
    }

    /**
     * Video-ingest stories skip the credit, since byLineText credits their photographer instead.
     * Otherwise a non-blank credit is shown, and a missing one leaves visibility unchanged.
     */
    fun showCredit(news: News, creditTextView: TextView) {
        val credit = news.credit
        if (news.assetType == "videoIngest") {
            return
        }

        if (credit != null && credit.isNotBlank()) {
            creditTextView.text = credit
            creditTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Caps the display above 99: 100 gives "99+", 42 gives "42".
     */
    private fun formatPhotoCount(imagesCount: Int): String {
        return if (imagesCount > 99)
            "99+"
        else
            imagesCount.toString()
    }

    /**
     * Fills the story template's placeholders in order: CSS, subscriber message, pill flag,
     * horizontal padding (24 on tablets, 16 otherwise), dateline, and finally the body from
     * buildContent. The client chosen below renders tablet ads and the next-story footer only
     * after the page has finished loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadStoryContent(
        currentNews: News,
        newsContentWebView: VideoEnabledWebView,
        context: Context,
        ads: Ads?,
        areTabletAdsEnabled: Boolean,
        rightContainerFirstAddWebView: WebView,
        activity: Activity,
        webViewTools: VideoEnabledWebChromeClient?,
        setUpNextStoryFooter: () -> Unit,
        newsService: NewsService,
        omnitureService: OmnitureService,
        subscriberOnly: Boolean) {
        val newsTemplate = context.resources.getString(R.string.html_story)

        CookieManager.getInstance().setAcceptCookie(true)

        with(newsContentWebView) {
            val newsHtml = newsTemplate.replace(
                                                "/* %story_css% */", getStoryCss(context))
                .replace("%subscriber_only%", context.getString(R.string.news_subscriber_message))
                    .replace("%display_subscriber_only_pill%", if(subscriberOnly) "true" else "false")
                                                .replace("%content_horizontal_padding%", if(context.resources.getBoolean(R.bool.isTablet)) "24" else "16")
                                                .replace("<!-- %dateline_placeholder% -->",
                                                    buildDateline(currentNews, context))
                                                .replace("<!-- %content_placeholder% -->",
                                                    buildContent(currentNews, context, ads, areTabletAdsEnabled))
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true

            // The cast requires ads to be non-null whenever this runs; the page-finished client
            // checks ads.enabled itself before rendering tablet ads.
            if (Build.VERSION.SDK_INT >= 24) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                webViewClient = createAdsWebViewClient(context, ads as Ads, areTabletAdsEnabled,
                    rightContainerFirstAddWebView, showTabletAds, currentNews, activity, setUpNextStoryFooter, newsService, omnitureService)
            } else {
                CookieManager.getInstance().setAcceptCookie(true)
                webViewClient = createAdsUrlClient(context, ads as Ads, areTabletAdsEnabled,
                    rightContainerFirstAddWebView, showTabletAds, currentNews, activity, setUpNextStoryFooter, newsService, omnitureService)
            }

            // The web view's existing chrome client is kept when webViewTools is null.
            webViewTools?.let { webTools -> webChromeClient = webTools }

            loadDataWithBaseURL("http://localhost", newsHtml, "text/html; charset=UTF-8", "UTF-8", null)

        }
    }

    /**
     * Inserts up to two inner ad slots after paragraphs of the article and appends the ad script.
     * Content is returned unchanged when ads are off or there are too few paragraphs.
     */
    private fun insertInnerAds(
        content: String,
        context: Context,
        ads: Ads?,
        areTabletAdsEnabled: Boolean,
        news: News
    ): String {
        var formattedContent = content

        if (ads?.enabled == true) { //ads have to be enabled
            val indexes = ArrayList<MatchResult>()
            var openCells = 0 // paragraphs inside a table cell are skipped
            // The pattern matches closing paragraphs plus opening and closing td tags. openCells
            // tracks how deep the scan is inside table cells, so only paragraphs outside tables
            // count as ad anchors.
            for (matchResult in Regex("<\\/p>|<td[\\s\\w\\d\"=]*>|<\\/td>").findAll(formattedContent, 0)) {
                if (matchResult.value == "</p>") {
                    if (openCells == 0) {
                        indexes.add(matchResult)
                    }
                    continue
                }
                if (matchResult.value == "</td>") {
                    openCells--
                    continue
                }
                openCells++
            }
            // Fewer than four qualifying paragraphs leaves the content unchanged and adds no
            // script. The first slot goes right after the fourth closing paragraph.
            if (indexes.size >= 4) {

                formattedContent = formattedContent.substring(0, indexes[3].range.last + 1) +
                        "<div class=\"innerAds\" id=\"div-gpt-ad-12345-1\"></div>" +
                        formattedContent.substring(indexes[3].range.last + 1, formattedContent.length)

                val hasSecondAd = indexes.size >= 8

                if (hasSecondAd)
                    // Match ranges refer to the original string, so the eighth anchor is shifted
                    // by how much the first insert lengthened the content. Example: with 1000
                    // original characters and a first div of 60, an anchor ending at index 800 is
                    // cut at 861.
                    formattedContent =
                            formattedContent.substring(0, indexes[7].range.last + (formattedContent.count() - content.count()) + 1) +
                                    "<div class=\"innerAds\" id=\"div-gpt-ad-12345-2\"></div>" +
                                    formattedContent.substring(indexes[7].range.last + (formattedContent.count() - content.count()) + 1, formattedContent.length)

                // Reached only from buildContent when tablet ads are off, so areTabletAdsEnabled
                // is false here and addAdScript picks the phone ad unit.
                return formattedContent.addAdScript(context, ads, areTabletAdsEnabled, hasSecondAd, news)
            }
        }
        return formattedContent
    }

    /**
     * Appends the ad script resource and fills in the section and ad unit. The PKG_B/PKG_C
     * replacement runs over the whole combined string, article included: they become "b"/"c" with
     * a second ad and are removed otherwise. A missing ad unit id becomes the text "null" through
     * toString.
     */
    private fun String.addAdScript(context: Context, ads: Ads?, isTablet: Boolean, hasSecondAd: Boolean, news: News): String {
        val adUnitId = (if (isTablet) ads?.admob?.tablet?.adUnitId else ads?.admob?.phone?.adUnitId).toString()
        return if (hasSecondAd)
            (this + context.resources.getString(R.string.story_detail_add_script)
                    .replace("SECTION_PLACEHOLDER", formatAdSection(news.showsInSection))
                    .replace("DFP_AD_UNIT", adUnitId))
                    .replace("PKG_B", "b").replace("PKG_C", "c")
        else
            (this + context.resources.getString(R.string.story_detail_add_script)
                    .replace("SECTION_PLACEHOLDER", formatAdSection(news.showsInSection))
                    .replace("DFP_AD_UNIT", adUnitId))
                    .replace("PKG_B", "").replace("PKG_C", "")
    }

    private fun getStoryCss(context: Context): String {
        return context.resources.getString(R.string.css_story)
    }

    /**
     * Content client for API 24 and later. onPageFinished acts only for the article view, matched
     * by id, and runs after loading so contentHeight reflects the rendered article; tablet ads get
     * that height, and the footer is set up afterwards.
     */
    private fun createAdsWebViewClient(context: Context,
                                       ads: Ads,
                                       areTabletAdsEnabled: Boolean,
                                       contentFirstTabletAdWebView: WebView,
                                       tabletAdsRenderer: (WebView, Context, Ads, Int, News, Activity, NewsService, OmnitureService) -> Unit,
                                       news: News,
                                       activity: Activity,
                                       setUpNextStoryFooter: () -> Unit,
                                       newsService: NewsService,
                                       omnitureService: OmnitureService): WebViewClient {
        return object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val webView = view ?: return
                if (webView.id == R.id.newsContentWebView) {
                    if (ads.enabled == true && areTabletAdsEnabled) {
                        tabletAdsRenderer(contentFirstTabletAdWebView, context, ads, webView.contentHeight, news, activity, newsService, omnitureService)
                    }
                    setUpNextStoryFooter()
                }
            }

            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request becomes the string "null", which matches no openUrl branch, so
                // nothing opens.
                val url = request?.url.toString()
                openUrl(url, context, news, activity, ads, newsService, omnitureService)
                return true
            }
        }
    }

    /**
     * Same page-finished behavior as createAdsWebViewClient, for devices below API 24, using the
     * String overload of shouldOverrideUrlLoading.
     */
    private fun createAdsUrlClient(context: Context,
                                   ads: Ads,
                                   areTabletAdsEnabled: Boolean,
                                   contentFirstTabletAdWebView: WebView,
                                   tabletAdsRenderer: (WebView, Context, Ads, Int, News, Activity, NewsService, OmnitureService) -> Unit,
                                   news: News,
                                   activity: Activity,
                                   setUpNextStoryFooter: () -> Unit,
                                   newsService: NewsService,
                                   omnitureService: OmnitureService) = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val webView = view ?: return
            if (view.id == R.id.newsContentWebView) {
                if (ads.enabled == true && areTabletAdsEnabled) {
                    tabletAdsRenderer(contentFirstTabletAdWebView, context, ads, webView.contentHeight, news, activity, newsService, omnitureService)
                }
                setUpNextStoryFooter()
            }
        }

        // Returning true means the WebView never leaves the article; URLs that match no openUrl
        // branch are simply dropped.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            openUrl(url, context, news, activity, ads, newsService, omnitureService)
            return true
        }
    }

    /**
     * Client for the tablet ad view on API 24 and later; it routes taps to openUrl just as
     * createUrlWebViewClient does.
     */
    private fun createExternalLinkClient(context: Context,
                                         currentNews: News,
                                         activity: Activity,
                                         ads: Ads,
                                         newsService: NewsService,
                                         omnitureService: OmnitureService) = object : WebViewClient() {
        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            openUrl(url, context, currentNews, activity, ads, newsService, omnitureService)
            return true
        }
    }

    /**
     * Error handler for getSources. It logs the same fixed message whatever the throwable is and
     * shows nothing to the user.
     */
    private object InlineVideoErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogEntriesService.logError(StoryDetailBaseUI.getLogTag(), "Empty Data Found.", "Inline video sources was empty or null")
        }
    }

    private fun openUrl(url: String,
                        context: Context,
                        currentNews: News,
                        activity: Activity,
                        ads: Ads,
                        newsService: NewsService,
                        omnitureService: OmnitureService) {
        if (url.contains("-videoIngest", true)) {
            val inlineVideo = currentNews.inlineItems?.singleOrNull {
                it.id == url.substringBefore("-videoIngest").substringAfter("localhost/")
            }
            newsService.getSources(inlineVideo?.href ?: "")?.subscribe(Consumer<List<NewsAPI>> { newsList ->
                val uri = newsList.firstOrNull()?.sources?.firstOrNull()?.uri
                val photographer = newsList.firstOrNull()?.photographer ?: ""
                val title = newsList.firstOrNull()?.title ?: ""
                val brightcoveId = newsList.firstOrNull()?.brightcoveId ?: ""
                val intent = VideoPlayerActivity.newIntent(context, ads, photographer, uri, null, title, brightcoveId,
                    currentNews.sectionName, newsList.firstOrNull()?.publication ?: "", currentNews.id ?: "")
                context.startActivity(intent)
                Apptentive.engage(activity, "play_video")
            }, InlineVideoErrorConsumer)
        } else if (url.contains("picture", true) &&
                currentNews.inlineItems?.any { it.id == Regex("picture([0-9]+)").find(url)?.groupValues?.get(1) } == true) {
            // groupValues[0] is the whole match, such as "picture45", so substringAfter leaves
            // "45". The any check above ensures a matching item exists, and single expects exactly
            // one.
            val pictureId = Regex("picture([0-9]+)").find(url)?.groupValues?.get(0)
            val picture = currentNews.inlineItems?.single { it.id == pictureId?.substringAfter("picture") }
            // The gallery receives just this picture plus the story's byline, built with the image
            // labels.
            AndroidCommons.openGallery(activity, listOf(picture), currentNews,
                byLineText(currentNews, context.resources.getString(R.string.image_byline), context.resources.getString(R.string.image_byline_and)))
        } else if (url.contains("http", true)) {
            // The browser section is derived from the link itself, while analytics reports the
            // story's own section.
            val browserSection = SectionNameFormatter.fromUrl(url)
            val sectionName = SectionNameFormatter.format(currentNews.showsInSection)
            omnitureService.trackEvent(context, sectionName, currentNews.title ?: "", OmnitureService.PageLevel.Story,
                "appexternallink", "External Link")
            InAppBrowser.open(url, context, browserSection)
            // Click tracking runs after the browser opens and only counts http doubleclick URLs.
            trackAdClick(url, activity)
        } else if (url.startsWith("tel:", true)) {
            // ACTION_DIAL only fills in the number; the user still places the call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
        } else if (url.contains("mailto")) {
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(url)), ""))
        }
    }

    private fun trackAdClick(url: String, activity: Activity) {
        if (url.startsWith("http://googleads.g.doubleclick.net")) {
            Apptentive.engage(activity, "view_ad")
        }
    }

    /**
     * Replaces each asset marker of a single inline item with video HTML or the item's embed code.
     * Markers without a single matching item stay in place.
     */
    private fun addInlineVideosAndDefaultEmbeds(content: String, news: News, context: Context): String {
        var newContent = content
        // The pattern needs % right after the digits, so image markers of the form %asset:N;
        // alt="…"% are not picked up here; addInlineImages handles those.
        val inlineVideos = "%asset:([0-9]+)%".toRegex().findAll(newContent)

        inlineVideos.forEach { match ->
            val id = match.value.substringAfter(':').substringBefore('%')

            // singleOrNull gives null when the id has zero or several items; href is cleared on
            // the copy used to build the HTML.
            val inlineVideo = news.inlineItems?.filter { it.id == id }?.singleOrNull()?.copy(href = "")
            val inlineVideoId = inlineVideo?.id ?: ""
            // The target is the marker comment wrapped in its own paragraph, so the whole
            // paragraph is replaced, not just the comment.
            val inlineVideoRegex = "<p>\\s*<!-- %asset:%inline_video_id%% -->\\s*</p>".replace("%inline_video_id%", inlineVideoId)

            if (inlineVideo != null && !inlineVideo.isMugshot && inlineVideo.assetType == "videoIngest") {
                val inlineVideoHtml = context.getString(R.string.html_story_inline_video)
                        .let {
                            // Phones in portrait use the margin-less style; tablets and landscape
                            // phones keep the margins.
                            if (!context.isTablet() && context.isPortrait())
                                it.replace("%inline_video_img_style%","inline_video_div_without_margin")
                            else
                                it.replace("%inline_video_img_style%","inline_video_div")
                        }
                        .replace("%inline_video_thumbnail%", inlineVideo.thumbnail)
                        .replace("%inline_video_url%", "${inlineVideo.id}-videoIngest")
                        .replace("%inline_video_title%", inlineVideo.title)
                        .replace("%inline_image_caption%", inlineVideo.caption)
                        .replaceImageCredits(inlineVideo)
                        .replace("%inline_image_photographer%", inlineVideo.photographer)
                        .replace("%inline_image_credit%", "")
                        .replace("$","\\$")
                // If building or applying the regex throws, the content stays as it was before
                // this marker.
                newContent = Try { newContent.replace(inlineVideoRegex.toRegex(), inlineVideoHtml) }.getOrElse { newContent }
            } else {
                // Mugshot videos and every non-video item land here and are inserted as their raw
                // embed code.
                inlineVideo?.let {
                    val inlineEmbedHtml = context.getString(R.string.html_story_inline_embeds)
                        .replace("%inline_embeds_content%", inlineVideo.embedCode)
                    newContent = Try { newContent.replace(inlineVideoRegex.toRegex(), inlineEmbedHtml) }.getOrElse { newContent }
                }
            }
        }
        return newContent
    }

    /**
     * Order matters. A closing table tag not followed by another table or a bold title paragraph
     * becomes the table end first. Then a closing table, bold title and new table becomes the
     * titled division, and adjacent close/open pairs become the middle joint. Every remaining
     * opening table tag gets the start markup last.
     */
    private fun replaceTableTags(content: String, context: Context) = content
        .replace("<\\/table>(?!<table|<p><strong>\\w)".toRegex(), context.resources.getString(R.string.html_story_table_end))
        .replace("(<\\/table>)(<p><strong>[a-zA-Z\\d\\s]*<\\/strong><\\/p><table)".toRegex(), context.resources.getString(R.string.html_story_table_middle_title_division))
        .replace("\\<\\/table\\>\\<table".toRegex(), context.resources.getString(R.string.html_story_table_middle_end))
        .replace("<table".toRegex(), context.resources.getString(R.string.html_story_table_start))

    private fun addInlineImages(content: String, news: News, context: Context): String {
        var newContent = content
        // The id is taken from between ':' and ';'. Items with no single match, or marked as
        // mugshots, leave their marker in place.
        val inlineImages = "%asset:([0-9]+); alt=\"([^\"])*\"%".toRegex().findAll(newContent)

        inlineImages.forEach { match ->
            val id = match.value.substringBefore(';').substringAfter(':')
            val inlineImage = news.inlineItems?.filter { it.id == id }?.singleOrNull()

            if (inlineImage != null) {
                if(!inlineImage.isMugshot) {
                    // The target covers the surrounding paragraph and any alt text, so the whole
                    // marker paragraph is swapped for the image HTML.
                    val inlineImageRegex = """<p><!-- %asset:%inline_image_id%; alt="([^"])*"% --></p>""".replace("%inline_image_id%", inlineImage.id ?: "")
                    val inlineImageHtml = context.getString(R.string.html_story_inline_image)
                            .replace("%inline_image_url%", inlineImage.url)
                            .replace("%inline_image_caption%", inlineImage.caption)
                            .replaceImageCredits(inlineImage)
                            .replace("%inline_image_photographer%", inlineImage.photographer.orEmpty())
                            .replace("%inline_image_credit%", inlineImage.credit.orEmpty())
                            .replace("$","\\$")
                    newContent = Try { newContent.replace(inlineImageRegex.toRegex(), inlineImageHtml) }.getOrElse { newContent }
                }
            }
        }

        return newContent
    }

    /**
     * Parentheses appear when the photographer or the credit is non-empty; the pipe appears only
     * when both are and the item is not a video. Example: photographer "Ann" with an empty credit
     * opens and closes the parentheses but leaves the pipe empty.
     */
    private fun String.replaceImageCredits(inlineImage: LeadItem) =
        this.replace("%inline_image_credits_open%", if(inlineImage.photographer.isNotEmpty() || inlineImage.credit.isNotEmpty()) "(" else "")
            .replace("%inline_image_credits_close%", if(inlineImage.photographer.isNotEmpty() || inlineImage.credit.isNotEmpty()) ")" else "").let {
                if ((inlineImage.photographer.isNotEmpty() && inlineImage.credit.isNotEmpty()) && inlineImage.assetType != "videoIngest")
                    it.replace("%inline_image_credits_pipe%", " | ")
                else it.replace("%inline_image_credits_pipe%", "")

    }

    /**
     * Inner ads are inserted on the raw article, so paragraph counting sees only the article's own
     * markup; when tablet ads are on, this step is skipped and the side web view carries the ads
     * instead. Highline blocks then fill their hidden markers, tables are restyled, and inline
     * images go in before videos and embeds.
     */
    private fun buildContent(news: News, context: Context, ads: Ads?, areTabletAdsEnabled: Boolean): String {
        return (news.content ?: "")
                .let {
                    if (!areTabletAdsEnabled)
                    //insert inner ads depending on the number of paragraphs that news have
                        insertInnerAds(it, context, ads, areTabletAdsEnabled, news)
                    else
                        it
                }
                .applyHighlineFactoids(news.highlineFactoids, context)
                .applyHighlineQuotes(news.highlineQuotes, context)
                .applyHighlineNumberSets(news.highlineNumberSets, context)
                .let { replaceTableTags(it, context) }
                .let { addInlineImages(it, news, context) }
                .let { addInlineVideosAndDefaultEmbeds(it, news, context) }
    }

    /**
     * A null or empty dateline yields "", which removes the placeholder from the page.
     */
    private fun buildDateline(news: News, context: Context): String {
        return news.dateLine?.let {
            if (it.isNotEmpty()) {
                context.resources.getString(R.string.html_story_dateline)
                        .replace("%dateline%", it)
            } else {
                ""
            }
        } ?: ""
    }

    private fun formatFactoid(highlineFactoids: HighlineFactoids?, context: Context): String {
        var formattedFactoid = ""
        highlineFactoids?.let {
            // content stays empty until both id and text are present
            if(highlineFactoids.id.isNullOrEmpty().not() && highlineFactoids.text.isNullOrEmpty().not()) {
                formattedFactoid = context.resources.getString(R.string.html_story_highline_factoid)
                        .replace("%highline_factoid%",
                                highlineFactoids.text ?: "")
            }
        }
        return formattedFactoid
    }

    /**
     * Each factoid's hidden marker is replaced by its formatted block, or deleted when
     * formatFactoid returns empty. A null factoid builds a marker with id "null", which matches
     * nothing.
     */
    private fun String.applyHighlineFactoids(factoidsList: List<HighlineFactoids>?, context: Context): String {
        var formattedContent = this
        if(!factoidsList.isNullOrEmpty()) {
            factoidsList.forEach {factoid ->
                formatFactoid(factoid, context).let {
                    formattedContent = formattedContent.replace("<!-- %highline_factoid:${factoid?.id}; hidden=\"1\"% -->", it)
                }
            }
        }
        return formattedContent
    }

    /**
     * The quote text is upper-cased with the default locale, and the author fills the attribution
     * template inserted under it.
     */
    private fun formatQuote(highlineQuotes: HighlineQuotes?, context: Context): String {
        var formattedQuote = ""
        highlineQuotes?.let {
            // content stays empty until id, text and author are present
            if(highlineQuotes.id.isNullOrEmpty().not() && highlineQuotes.text.isNullOrEmpty().not() && highlineQuotes.author.isNullOrEmpty().not()) {
                formattedQuote = context.resources.getString(R.string.html_story_highline_quote_wrapper)
                        .replace("<!-- %highline_quote% -->", context.resources.getString(R.string.html_story_highline_quote_text))
                        .replace("%highline_quote_text%", (highlineQuotes.text ?: "").toUpperCase(Locale.getDefault()))
                        .replace("<!-- %highline_quote_attribution% -->", highlineQuotes.author.quoteAttribution(context.resources.getString(R.string.html_story_highline_quote_attribution)))
            }
        }
        return formattedQuote
    }

    private fun String.applyHighlineQuotes(quotesList: List<HighlineQuotes>?, context: Context): String {
        var content = this
        if(!quotesList.isNullOrEmpty()) {
            quotesList.forEach {quote ->
                formatQuote(quote, context).let {
                    content = content.replace("<!-- %highline_quote:${quote?.id}; hidden=\"1\"% -->", it)
                }
            }
        }
        return content
    }

    /**
     * Returns "" for a null or empty author, so no attribution block is added.
     */
    private fun String?.quoteAttribution(template: String): String {
        return if (this != null && this.length >= 1) {
            template.replace("%highline_quote_attribution%", this)
        } else {
            ""
        }
    }

    /**
     * Concatenates one filled template per set, and sets lacking a value or description add
     * nothing. The outer wrapper is added only if at least one set produced HTML; otherwise the
     * result is "" and the marker is removed.
     */
    private fun formatNumberSets(highlineNumberSets: HighlineNumberSets?, context: Context): String {
        var formattedNumber = ""
        val numberSetsHtml = StringBuilder()
        highlineNumberSets?.let {
            if(highlineNumberSets.set.isNotEmpty()) {
                highlineNumberSets.set.forEach { set ->
                    context.resources.getString(R.string.html_story_highline_number)
                            .let { numberSetsHtml.append(formatNumberSet(set, it)) }
                }
            }
        }
        if(numberSetsHtml.isNotEmpty())
            formattedNumber = context.resources.getString(R.string.html_story_highline_number_set)
                    .replace("%highline_number_set%", numberSetsHtml.toString())
        return formattedNumber
    }

    private fun String.applyHighlineNumberSets(setsList: List<HighlineNumberSets>?, context: Context): String {
        var content = this
        if(!setsList.isNullOrEmpty()) {
            setsList.forEach { sets ->
                formatNumberSets(sets, context).let {
                    // A null entry builds a marker with id "null" and an empty replacement.
                    content = content.replace("<!-- %highline_number:${sets?.id}; hidden=\"1\"% -->", it)
                }
            }
        }
        return content
    }

    private fun formatNumberSet(set: Set?, template: String): String {
        var formattedNumberSet = ""
        set?.let {
            // content stays empty until description and value are present
            if(set.desc.isNullOrEmpty().not() && set.value.isNullOrBlank().not()) {
                formattedNumberSet = template
                        .replace("%highline_number_value%", set.value ?: "")
                        .replace("%highline_number_desc%", set.desc ?: "")
            }
        }
        return formattedNumberSet
    }

    /**
     * Worked values: height 1200 leaves 858, and 858-640 > 0 gives a second ad. Height 800 leaves
     * 458, which fails the first test, then drops to 208 and passes 208-40 > 0. Height 500 leaves
     * 158, drops to -92 and returns "". Both passing branches use the same resource.
     */
    private fun getSecondTabletAd(context: Context, ads: Ads, height: Int): String {
        var resultHeightBanner = height - 16 - 250 - 76
        val adUnitFormat = if (resultHeightBanner - 600 - 40 > 0) {
            context.resources.getString(R.string.story_detail_second_add_tablet)
        } else {
            resultHeightBanner -= 250
            if (resultHeightBanner - 40 > 0)
                context.resources.getString(R.string.story_detail_second_add_tablet)
            else
                return "" // no room left for a second ad
        }
        return adUnitFormat.replace("DFP_AD_UNIT", getTabletAdUnitId(ads))
    }

    private fun getFirstTabletAd(context: Context, ads: Ads, height: Int): String {
        val adUnitFormat = context.resources.getString(R.string.story_detail_first_add_tablet)
        return adUnitFormat.replace("DFP_AD_UNIT", getTabletAdUnitId(ads))
    }

    /**
     * A missing tablet ad unit id becomes the text "null" through toString.
     */
    private fun getTabletAdUnitId(ads: Ads?) = ads?.admob?.tablet?.adUnitId.toString()
}

/*
 * Exercises StoryDetailActivity under Robolectric against the stub content server, opening stories
 * either from a preloaded news list with an index or by id. It then follows what each page's
 * buttons, lead asset and web links start. setUp does the launcher's work, pointing the settings
 * at the server and filling PhoenixApplication.sections from the section service's config.
 * tearDown clears that map and stops the server and Koin, because all three outlive a test. Pages
 * are reached through StoryDetailViewPagerFragment's currentPage, and outcomes are read from
 * intents the application's shadow records, polled on the main looper.
 */
package com.elnoro.phoenix.ema.view

import com.elnoro.phoenix.ema.runLooperUntil
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.view.fragment.SeriesToutFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServers

/**
 * The story screens against the stand-in content server: a story list as a section opens it, a story by id as the
 * series list and a notification open it.
 */
@RunWith(RobolectricTestRunner::class)
class StoryDetailActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server's base URL is stored before the config fetch below, so the fetch goes to this
        // server.
        SettingsStore(app).serverBaseUrl = StubServers.start()
        // What the launcher does: the config fetched and saved, the section map filled
        KoinJavaComponent.get(SectionService2::class.java).getSectionsCacheFirst(false).blockingFirst()
            .map { sections -> sections.forEach { PhoenixApplication.sections[it.name.orEmpty()] = it } }
    }

    /**
     * The section map is held statically on PhoenixApplication; clearing it keeps one test's
     * sections out of the next.
     */
    @After
    fun tearDown() {
        PhoenixApplication.sections.clear()
        StubServers.stop()
        stopKoin()
    }

    /**
     * Runs the main looper until done gives a value, for at most 10 s; null means a timeout.
     */
    private fun <T> idleUntil(done: () -> T?): T? = runLooperUntil(10000, done)

    /**
     * Gives null until the activity has attached its pager fragment, so polls can call it before
     * the story loads.
     */
    private fun pager(activity: Activity) =
        (activity as StoryDetailActivity).supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().firstOrNull()

    /**
     * Opens a single story by id, as the series list and notifications do, and returns only once
     * its title text is filled, so callers start from a loaded page.
     */
    private fun openById(id: String): ActivityController<StoryDetailActivity> {
        val controller = Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(app, StoryDetailActivity::class.java)
            .putExtra("load_news_id_key", id).putExtra("section_title_key", "Local").putExtra("is_single_story", true))
            .setup()
        assertNotNull(idleUntil { pager(controller.get())?.currentPage?.view?.findViewById<TextView>(R.id.newsTitleTextView)?.text?.takeIf { it.isNotEmpty() } })
        return controller
    }

    /**
     * Throws through !! and requireView if no page is shown, so it is used only after openById has
     * waited.
     */
    private fun currentPage(activity: Activity) = pager(activity)!!.currentPage!!.requireView()

    /**
     * A request shaped like a user's tap on a main-frame GET link, not a redirect and with no
     * headers, fed to the page's WebViewClient to test its URL routing.
     */
    private fun tap(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Each call pops one started intent, so consecutive calls see consecutive starts.
     */
    private fun nextStarted(): Intent? = idleUntil { shadowOf(app).nextStartedActivity }

    @Test
    fun aSectionStoryShowsItsPartsSwipesAndReturnsItsPosition() {
        var section: List<News>? = null
        // The callback fills section on a background result; idleUntil below runs the looper until
        // it has arrived.
        KoinJavaComponent.get(NewsService::class.java).getSection("local-news", "Local", null).subscribe { section = it.news }
        val news = idleUntil { section }!!
        // The list is handed to the activity statically and must be set before it is built;
        // news_index_key 0 then opens its first story.
        StoryDetailActivity.newsList = news
        val controller = Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(app, StoryDetailActivity::class.java)
            .putExtra("section_title_key", "Local").putExtra("news_index_key", 0)).setup()
        val activity = controller.get()
        val page = idleUntil { pager(activity)?.currentPage?.view }!!
        assertEquals(news[0].title, page.findViewById<TextView>(R.id.newsTitleTextView).text.toString())
        // The byline joins the author's name and address with " | ".
        assertEquals("By Dana Brooks | dbrooks@example.com", page.findViewById<TextView>(R.id.authorNameTextView).text.toString())
        // The story body is loaded with loadDataWithBaseURL, whose last call the shadow keeps, so
        // the HTML can be searched directly.
        val html = idleUntil { shadowOf(page.findViewById<WebView>(R.id.newsContentWebView)).lastLoadDataWithBaseURL }!!.data
        assertTrue(html.contains("after a week of high water"))

        // Setting the pager's item stands in for a swipe to the second story.
        activity.findViewById<ViewPager>(R.id.storyDetailViewPager).currentItem = 1
        // The page view can still be the first story's for a while, so the poll waits for the page
        // to report the second story's id.
        val second = idleUntil { pager(activity)?.currentPage?.view?.takeIf { pager(activity)!!.currentPage!!.getCurrentNewsId() == news[1].id } }!!
        assertEquals(news[1].title, second.findViewById<TextView>(R.id.newsTitleTextView).text.toString())
        // Back must return news_index_key set to the page left open, here 1, so the caller can
        // restore its position.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("news_index_key", -1))
        val webView = second.findViewById<WebView>(R.id.newsContentWebView)
        // Destroying the activity must also destroy each page's WebView.
        controller.pause().stop().destroy()
        assertTrue("the story's web view was not destroyed", shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun aStoryUrlGivenToHomeOpensThatStory() {
        val url = SettingsStore(app).serverBaseUrl + "news/local/article241001.html"
        // Home given key_story_url must start StoryDetailActivity; intents for other activities
        // are popped and skipped.
        Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("key_story_url", url)).setup()
        val story = idleUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == StoryDetailActivity::class.java.name } }!!
        val activity = Robolectric.buildActivity(StoryDetailActivity::class.java, story).setup().get()
        val title = idleUntil { pager(activity)?.currentPage?.view?.findViewById<TextView>(R.id.newsTitleTextView)?.text?.takeIf { it.isNotEmpty() } }
        assertEquals("River levels drop as the city reopens its parks", title.toString())
    }

    @Test
    fun theAdhesionBannerShowsTheStandInsAd() {
        val activity = openById("241001").get()
        val banner = activity.findViewById<ViewGroup>(R.id.storyAdhesionAdsContainer)
        // The stand-in ad view shows its placeholder once the ad is loaded
        assertNotNull("the adhesion banner did not show", idleUntil { (banner.getChildAt(0) as? ViewGroup)?.getChildAt(0)?.takeIf { it.isShown } })
    }

    @Test
    fun aGalleryStoryPagesItsPhotosWithCaptions() {
        // Story 241004 has a photo gallery as its lead asset, whose click starts
        // PhotoGalleryActivity.
        val activity = openById("241004").get()
        currentPage(activity).findViewById<View>(R.id.leadAssetContainer).performClick()
        val gallery = nextStarted()!!
        assertEquals(PhotoGalleryActivity::class.java.name, gallery.component?.className)
        val photos = Robolectric.buildActivity(PhotoGalleryActivity::class.java, gallery).setup().get()
        // The result is unused; the poll only waits until the gallery has laid out its caption
        // view.
        idleUntil { photos.findViewById<TextView>(R.id.photoCaption) }
        // The count names the first of three photos.
        assertEquals("1 of 3", photos.findViewById<TextView>(R.id.photoPageCount).text.toString())
        assertEquals("The north bank under water.", photos.findViewById<TextView>(R.id.photoCaption).text.toString())
        assertEquals("Lee Ortiz | Staff", photos.findViewById<TextView>(R.id.photoCredit).text.toString())
    }

    @Test
    fun aVideoStoryOpensThePlayer() {
        // Story 241005 has a video lead asset.
        val activity = openById("241005").get()
        currentPage(activity).findViewById<View>(R.id.leadAssetContainer).performClick()
        val video = nextStarted()!!
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, video).setup().get()
        assertEquals("Video: parks reopen after the flood", player.findViewById<TextView>(R.id.videoTitle).text.toString())
        assertTrue(player.findViewById<TextView>(R.id.videoSource).text.endsWith("media/parks-reopen.mp4"))
    }

    @Test
    fun linksReachTheBrowserDialerAndMail() {
        val activity = openById("241001").get()
        val webView = currentPage(activity).findViewById<WebView>(R.id.newsContentWebView)
        // The client is set after the page binds, so the test waits for it before routing links.
        val client = idleUntil { shadowOf(webView).webViewClient }!!
        // An outside link goes to another app with the same address as its data.
        client.shouldOverrideUrlLoading(webView, tap("https://example.com/weather"))
        assertEquals("https://example.com/weather", nextStarted()!!.dataString)
        // An outside page whose address names pictures is a page; the story's own picture link opens the gallery
        client.shouldOverrideUrlLoading(webView, tap("https://example.com/pictures-of-the-week"))
        assertEquals("https://example.com/pictures-of-the-week", nextStarted()!!.dataString)
        client.shouldOverrideUrlLoading(webView, tap("http://localhost/picture9001"))
        assertEquals(PhotoGalleryActivity::class.java.name, nextStarted()!!.component?.className)
        // A tel: link must start the dialer, not the browser.
        client.shouldOverrideUrlLoading(webView, tap("tel:5551234"))
        assertEquals(Intent.ACTION_DIAL, nextStarted()!!.action)
        client.shouldOverrideUrlLoading(webView, tap("mailto:hotel.desk@example.com"))
        // A mailto: link is wrapped in a chooser whose EXTRA_INTENT keeps the address.
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("mailto:hotel.desk@example.com", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
    }

    @Test
    fun theCommentCountShowsAndOpensTheComments() {
        val activity = openById("241001").get()
        val comments = activity.findViewById<TextView>(R.id.storyCommentsButton)
        // The count loads asynchronously, so the label is polled until it reads two comments.
        assertNotNull(idleUntil { comments.text.toString().takeIf { it == "Comments (2)" } })
        comments.performClick()
        // Clicking the count must open the comments activity.
        assertEquals(FacebookCommentsActivity::class.java.name, nextStarted()!!.component?.className)
    }

    @Test
    fun shareOffersTheTitleAndUrlAndStartsThePickedApp() {
        val activity = openById("241001").get()
        activity.findViewById<View>(R.id.storyShareButton).performClick()
        // Read without polling, so the click must start the chooser synchronously, with request
        // code 200.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(200, request.requestCode)
        val share = request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the title, a space, then the story's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("River levels drop as the city reopens its parks http"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/local/article241001.html"))

        // Setting a component on the share intent and returning it as the chooser's result
        // simulates the picked app, which the activity must then start.
        share.component = ComponentName("com.example.mail", "com.example.mail.Compose")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, share)
        assertEquals("com.example.mail.Compose", shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun theSeriesListOpensAStoryById() {
        val activity = openById("241001").get()
        // The button adds SeriesToutFragment, whose list holds the series' stories.
        currentPage(activity).findViewById<View>(R.id.showMoreStoriesButton).performClick()
        val list = idleUntil {
            (activity.supportFragmentManager.findFragmentByTag(SeriesToutFragment.TAG)?.view?.findViewById<RecyclerView>(R.id.seriesToutList))
                ?.takeIf { it.childCount == 2 }
        }!!
        // The second row is story 241006; it must open by id with the series-list flag set.
        list.getChildAt(1).performClick()
        val story = nextStarted()!!
        assertEquals(StoryDetailActivity::class.java.name, story.component?.className)
        assertEquals("241006", story.getStringExtra("load_news_id_key"))
        assertTrue(story.getBooleanExtra("is_opened_from_series_list", false))
    }
}

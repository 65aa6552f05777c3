package com.elnoro.phoenix.ema.view

import com.elnoro.phoenix.ema.runLooperUntil
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.view.fragment.StaticLayoutFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.google.android.material.tabs.TabLayout
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import server.StubServers
import java.time.Duration

/**
 * The home screen on a landscape tablet (values-sw600dp, values-land), as the launcher opens it, against the
 * stand-in servers on loopback: the side menu (tabs and lists) beside the detail pane. The screen is tall enough to
 * lay out every row of a list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w2400dp-h1800dp-land")
class HomeActivityTabletTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var base: String

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    private fun <T> runUntil(done: () -> T?): T? = runLooperUntil(10000, done)

    /** Runs the main looper with its clock moving, so animations end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The launcher loads the config and starts Home; Home is then opened with the launcher's intent. */
    private fun startHome(): ActivityController<HomeActivity> {
        val (url, intent) = launchHome()
        base = url
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
    }

    /** The list of the current tab, once it shows [expected]. */
    private fun listWith(home: HomeActivity, expected: String): RecyclerView =
            runUntil { currentList(home)?.takeIf { expected in texts(it) } }!!

    private fun tapRow(list: RecyclerView, text: String) {
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pane(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer)

    private fun storyPane(home: HomeActivity) = pane(home) as? StoryDetailViewPagerFragment

    /** The story the pane shows, once it shows [expected]. */
    private fun paneStory(home: HomeActivity, expected: String) =
            runUntil { storyPane(home)?.currentPage?.getCurrentNewsTitle()?.takeIf { it == expected } }

    /** A swipe of the pane's pages to [page]. */
    private fun swipePane(home: HomeActivity, page: Int) {
        storyPane(home)!!.requireView().findViewById<ViewPager>(R.id.storyDetailViewPager).currentItem = page
        settle()
    }

    private fun rotate(controller: ActivityController<HomeActivity>, qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        controller.configurationChange()
        settle()
    }

    @Test
    fun aTappedStoryShowsInThePaneASwipeSelectsItsRowAndTheMenuClosesAndOpens() {
        val controller = startHome()
        val home = controller.get()
        val list = listWith(home, "More Sports")
        assertNotNull(paneStory(home, "River levels drop as the city reopens its parks"))
        assertEquals("Home", storyPane(home)!!.requireView().findViewById<TextView>(R.id.storySectionTitle).text.toString())

        // The tap comes first: the pane the app opened may hold a list from before the feed had loaded whole.
        tapRow(list, "Late goal sends the Rivermen to the final")
        assertNotNull(paneStory(home, "Late goal sends the Rivermen to the final"))
        swipePane(home, 4)
        assertNotNull(paneStory(home, "Inside the Rivermen's scouting room"))
        assertEquals(listOf("Inside the Rivermen's scouting room"),
                (list.adapter as SectionsAdapter).currentItems.filterIsInstance<News>().filter { it.isSelected }.map { it.title })

        val menu = home.findViewById<View>(R.id.sectionList)
        rotate(controller, "w1800dp-h2400dp-port")
        assertFalse("the side menu did not close", menu.isShown)
        rotate(controller, "w2400dp-h1800dp-land")
        assertTrue("the side menu did not open", menu.isShown)
        assertEquals(0f, home.findViewById<View>(R.id.appbar).x)
    }

    @Test
    fun moreOptionsShowsTheDetailPaneAndALinkOpensInTheBrowser() {
        val home = startHome().get()
        listWith(home, "More Sports")
        home.findViewById<TabLayout>(R.id.sectionList).getTabAt(5)!!.select()
        val grid = listWith(home, "Weather")
        assertTrue(pane(home) is StaticLayoutFragment)
        assertTrue(home.getString(R.string.more_options_tablet_detail) in texts(pane(home)!!.requireView()))

        tapRow(grid, "Weather")
        val opened = runUntil { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals(Uri.parse(base + "pages/weather.html"), opened?.data)
    }

    @Test
    fun anInterstitialShowsAfterEveryEighthStoryViewed() {
        val home = startHome().get()
        listWith(home, "More Sports")
        assertNotNull(paneStory(home, "River levels drop as the city reopens its parks"))
        val interstitials = { ShadowLog.getLogsForTag("Apptentive").count { it.msg == "engage view_ad" } }

        // The pane's pages: the top story, the Home sections' stories; 3 and 4 are the two Sports stories
        (1..7).forEach { swipePane(home, 3 + it % 2) }
        assertEquals("an interstitial before the eighth story", 0, interstitials())
        swipePane(home, 3)
        assertEquals(1, interstitials())
        val interstitial = ReflectionHelpers.getField<PublisherInterstitialAd>(KoinJavaComponent.get(InterstitialAdManager::class.java), "interstitialAd")
        assertEquals("the tablet's ad unit", "/1000/news/tablet", interstitial.adUnitId)
    }
}

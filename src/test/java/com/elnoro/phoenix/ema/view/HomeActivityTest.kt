/*
 * Drives the home screen under Robolectric against the stub servers, with every test opening Home
 * through startHome, which runs LaunchActivity and hands its started intent to HomeActivity. The
 * tests then poll the main looper until tabs or rows appear. Helpers from the support file find
 * the current tab's RecyclerView through the pager and flatten shown TextViews into strings, so
 * assertions compare what a reader sees. The servers, the Koin context and the base URL outlive a
 * single call, so tearDown stops the servers and Koin after each test.
 */
package com.elnoro.phoenix.ema.view

import com.elnoro.phoenix.ema.runLooperUntil
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionsAdapter
import com.elnoro.phoenix.ema.view.signin.SignInActivity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServers

/**
 * The home screen as the launcher opens it, against the stand-in servers on loopback; a tall phone screen lays
 * out every row of a list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeActivityTest {

    /**
     * The application whose shadow records every intent an activity starts; tests pop them one at
     * a time with nextStartedActivity.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by startHome; the More Options test resolves its expected link against it, so it must be
     * read only after startHome.
     */
    private lateinit var base: String

    /**
     * stopKoin clears the process-wide Koin context, which would otherwise carry this test's
     * objects into the next one.
     */
    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /** Runs the main looper, letting the background threads work, until [done] gives a value. */
    private fun <T> runUntil(done: () -> T?): T? = runLooperUntil(10000, done)

    /** The launcher loads the config and starts Home; Home is then opened with the launcher's intent. */
    private fun startHome(): HomeActivity {
        // The intent is exactly what the launcher started, so Home opens with the extras the app
        // itself would give it.
        val (url, intent) = launchHome()
        base = url
        // setup() moves the activity through create, start, resume and visible before the tests
        // look for views.
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    /** The texts of the list the current tab shows, once they hold [expected]. */
    private fun listTexts(home: HomeActivity, expected: String): List<String> =
            runUntil { currentList(home)?.let { texts(it) }?.takeIf { expected in it } }
                    ?: currentList(home)?.let { texts(it) }.orEmpty()

    /**
     * The looper is idled so the pager's page change and fragment work run before callers read
     * currentItem or currentList.
     */
    private fun selectTab(home: HomeActivity, position: Int) {
        home.findViewById<TabLayout>(R.id.sectionList).getTabAt(position)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }


    @Test
    fun theConfiguredSectionsAreTabsAndTheLogoReturnsHome() {
        val home = startHome()
        val tabs = home.findViewById<TabLayout>(R.id.sectionList)
        // Sections arrive asynchronously; if no tab appears within 10 s, runUntil gives null and
        // the list assertion below fails.
        runUntil { tabs.tabCount.takeIf { it > 0 } }
        assertEquals(listOf("Home", "News", "Sports", "Video", "Galleries", "More Options"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Position 2 is "Sports" in the tab order asserted above.
        selectTab(home, 2)
        assertEquals(2, pager(home).currentItem)
        // The toolbar's first child is taken as the logo; its click must send the pager back to 0.
        home.findViewById<Toolbar>(R.id.homeToolbar).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager(home).currentItem)
    }

    @Test
    @Config(qualifiers = "w360dp-h1100dp") // shorter than the feed, so that it scrolls
    fun theHomeFeedShowsTheTopStoryThenTheSectionsAndAMoreRowMovesToItsTab() {
        val home = startHome()
        // Waits for the News section's "More News" row, which appears only once the feed has
        // loaded.
        val rows = listTexts(home, "More News")
        // The range starts at 1, so a missing header (-1) or a header in the top story's slot at 0
        // both fail; for example, top story 0, News 1, More News 5 passes.
        assertTrue(rows.toString(), rows.indexOf("News") in 1 until rows.indexOf("More News"))
        assertTrue(rows.toString(), "River levels drop as the city reopens its parks" in rows)

        // Scrolled past the News header, its name stays pinned at the top of the list
        val list = currentList(home)!!
        // The header row is the first child whose whole text is "News"; first throws if no such
        // row is laid out.
        val header = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it) == listOf("News") }
        // Scrolling 10 px past the header's bottom takes it off the list's top, so only the pinned
        // copy can still show the name.
        list.scrollBy(0, header.bottom + 10)
        shadowOf(Looper.getMainLooper()).idle()
        // The pinned header is drawn as the list parent's second child, over the list.
        val pinned = (list.parent as ViewGroup).getChildAt(1)
        assertEquals(listOf("News"), texts(pinned))
        assertEquals(list.top, pinned.top)
        assertTrue("the pinned header has no size", pinned.height > 0)

        (0 until list.childCount).map { list.getChildAt(it) }.first { "More News" in texts(it) }.performClick()
        // "More News" must move the pager to tab 1, the News tab.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager(home).currentItem)
    }

    @Test
    fun theAdhesionBannerAndTheAdRowsShowTheStandInsAds() {
        val home = startHome()
        // Ad rows show the text "Ad", so the feed is waited on until one appears.
        assertTrue("Ad" in listTexts(home, "Ad"))
        val banner = home.findViewById<View>(R.id.homeAdhesionAdsContainer)
        assertNotNull("the adhesion banner did not show", runUntil { banner.takeIf { it.isShown && "Ad" in texts(it) } })
    }

    @Test
    fun aSectionTabShowsItsStories() {
        val home = startHome()
        // The home feed is awaited first, so the tab switch does not race its load.
        listTexts(home, "More News")
        selectTab(home, 2)
        // Waiting on one Sports headline ensures the tab's stories are bound; the other row is
        // matched by suffix since text can precede the title in the same row.
        val rows = listTexts(home, "Late goal sends the Rivermen to the final")
        assertTrue(rows.toString(), rows.any { it.endsWith("Inside the Rivermen's scouting room") })
    }

    @Test
    fun moreOptionsListsItsLinksAndOpensOne() {
        val home = startHome()
        // Tab 5 is "More Options".
        selectTab(home, 5)
        val rows = listTexts(home, "Weather")
        assertTrue(rows.toString(), rows.containsAll(listOf("Our paper", "Contact us", "Help", "Frequently asked questions")))

        val grid = currentList(home)!!
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { "Weather" in texts(it) }.performClick()
        // Each non-VIEW intent is popped and dropped, so polling continues until the browser
        // intent appears or 10 s pass.
        val opened = runUntil { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals(Uri.parse(base + "pages/weather.html"), opened?.data)
    }

    @Test
    fun theEEditionItemAsksAnAnonymousReaderToSignIn() {
        val home = startHome()
        listTexts(home, "More News")
        // No user is signed in, so the e-edition menu item must lead to SignInActivity.
        shadowOf(home).clickMenuItem(R.id.toolbarActionEedition)
        val started = runUntil { shadowOf(app).nextStartedActivity }
        assertEquals(SignInActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun offlineTheBannerShowsAboveTheStoredStoriesAndCloseHidesIt() {
        // Home opened online stores its stories; the app then starts again with the servers stopped
        listTexts(startHome(), "More News")
        // The first Home has stored its stories; stopping the servers leaves only those for the
        // second start.
        StubServers.stop()
        // A fresh launch must start Home from the stored config, without a server.
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        // Intents for other activities are popped and skipped until Home's appears.
        val intent = runUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == HomeActivity::class.java.name } }
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val banner = home.findViewById<View>(R.id.noConnectionItem)
        assertNotNull(runUntil { banner.takeIf { it.isShown } })
        val rows = listTexts(home, "More News")
        assertTrue(rows.toString(), rows.containsAll(listOf("River levels drop as the city reopens its parks", "News", "Sports")))
        assertEquals(home.getString(R.string.error_no_network_connection),
                home.findViewById<TextView>(R.id.noConnectionTextView).text.toString())

        // The close button must hide the offline banner.
        home.findViewById<View>(R.id.noConnectionCloseButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(banner.isShown)
    }

    @Test
    fun timestampsRefreshOnTheMinuteTick() {
        val home = startHome()
        listTexts(home, "More News")
        val list = currentList(home)!!
        val adapter = list.adapter as SectionsAdapter
        // The first News item held by the adapter; its date is changed in place, so its row is not
        // redrawn until something rebinds it.
        val story = adapter.currentItems.filterIsInstance<News>().first()
        // The row counts clock minutes: the story is dated before second 50, so that its row is drawn in the same minute
        while (System.currentTimeMillis() / 1000 % 60 >= 50) Thread.sleep(100)
        // Epoch seconds minus 300 give a story five minutes old; for example, a clock at
        // 1,700,000,000 s gives 1,699,999,700.
        story.modifiedDate = (System.currentTimeMillis() / 1000 - 5 * 60).toInt()
        val label = app.resources.getQuantityString(R.plurals.plural_mins_story_detail, 5, 5)
        // The row was drawn before the date changed, so the new label must not show yet; only the
        // tick below may bring it.
        assertFalse(label in texts(list))

        // Home's receiver for the minute tick must rebind the rows, which then show the
        // five-minute label.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        assertNotNull(runUntil { texts(list).takeIf { label in it } })
    }
}

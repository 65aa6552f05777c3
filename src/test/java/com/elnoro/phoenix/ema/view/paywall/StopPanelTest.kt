/*
 * Checks the metered paywall by reading three stories without a stop panel and then a fourth that
 * shows StopPaywallFragment. That panel's two buttons open the purchase and sign-in activities.
 * readStory opens a story by id and waits for its title. It then reports an app-bar offset so the
 * page is metered, and idles for a fixed time so the paywall's answer can arrive. The meter count
 * carries across the reads within the test, so their order matters.
 */
package com.elnoro.phoenix.ema.view.paywall

import com.elnoro.phoenix.ema.runLooperUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.services.SectionService2
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class StopPanelTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SettingsStore(app).serverBaseUrl = StubServers.start()
        // What the launcher does: the config fetched and saved, the section map filled
        KoinJavaComponent.get(SectionService2::class.java).getSectionsCacheFirst(false).blockingFirst()
            .map { sections -> sections.forEach { PhoenixApplication.sections[it.name.orEmpty()] = it } }
    }

    @After
    fun tearDown() {
        PhoenixApplication.sections.clear()
        StubServers.stop()
        stopKoin()
    }

    /**
     * Polls the main looper for at most 5 s; null means a timeout.
     */
    private fun <T> idleUntil(done: () -> T?): T? = runLooperUntil(5000, done)

    /** Opens the story and scrolls its page, which meters it; returns the page once the paywall has answered. */
    private fun readStory(id: String): StoryDetailFragment {
        val activity = Robolectric.buildActivity(StoryDetailActivity::class.java, Intent(app, StoryDetailActivity::class.java)
            .putExtra("load_news_id_key", id).putExtra("section_title_key", "Local").putExtra("is_single_story", true))
            .setup().get()
        // Waits until the current page has a non-empty title, meaning its story has loaded.
        val page = idleUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().firstOrNull()?.currentPage
                ?.takeIf { it.view?.findViewById<TextView>(R.id.newsTitleTextView)?.text?.isNotEmpty() == true }
        }!!
        // An offset of -1, as if scrolled by one pixel, is what makes the page count as read.
        page.onOffsetChanged(page.requireView().findViewById<AppBarLayout>(R.id.appBarLayout), -1)
        // A fixed wait of 20 rounds of 25 ms, since an absent panel gives no condition to poll
        // for.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        return page
    }

    /**
     * Gives the child fragment hosted in the stop container only while that container is visible,
     * and null otherwise.
     */
    private fun stopPanel(page: StoryDetailFragment) =
        page.childFragmentManager.fragments.firstOrNull { it.id == R.id.stop_paywall_container }?.takeIf {
            page.requireView().findViewById<View>(R.id.stop_paywall_container).visibility == View.VISIBLE
        }

    @Test
    fun aReaderPastTheMeterLimitGetsTheStopPanelWhoseButtonsOpenPurchaseAndSignIn() {
        // The first three reads stay within the limit, so none shows the panel.
        listOf("241001", "241002", "241003").forEach { assertEquals(null, stopPanel(readStory(it))) }

        // The fourth read passes the limit.
        val page = readStory("241004")
        val panel = idleUntil { stopPanel(page) }
        assertNotNull(panel as? StopPaywallFragment)

        // Read without polling, so each button must start its activity synchronously.
        panel!!.requireView().findViewById<View>(R.id.stopPaywallSubscribeButton).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        panel.requireView().findViewById<View>(R.id.stopPaywallSignInButton).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}

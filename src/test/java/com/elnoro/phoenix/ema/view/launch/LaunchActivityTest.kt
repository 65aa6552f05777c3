/*
 * Walks the launch screen through three starts sharing one server port. The first start has no
 * network and no stored config, so it shows the error and its retry button. The retry fetches the
 * config from the network, and a later start with the server down uses the stored copy.
 * startedActivity polls the looper and returns the first started intent, or null once the error
 * view shows or after 200 rounds.
 */
package com.elnoro.phoenix.ema.view.launch

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.view.HomeActivity
import com.kansascity.extratime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServers

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        StubServers.stop()
        stopKoin()
    }

    /** Runs the main looper until the launch screen has started an activity or shows its error. */
    private fun startedActivity(launch: LaunchActivity): Intent? {
        // 200 rounds of 25 ms sleep give about 5 s plus idle time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return leaves startedActivity itself, since repeat is inline.
            shadowOf(app).nextStartedActivity?.let { return it }
            // A visible error ends the wait early with null.
            if (launch.findViewById<View>(R.id.launchErrorView).visibility == View.VISIBLE) return null
            Thread.sleep(25)
        }
        return null
    }

    @Test
    fun theConfigIsFetchedThenTheStoredOneStartsHomeWithoutTheServer() {
        // The server is started once to get a port and stopped at once, so the first launch finds
        // no network at a base URL that stays valid for the restart.
        val base = StubServers.start()
        val port = base.substringAfterLast(':').trimEnd('/').toInt()
        StubServers.stop()
        SettingsStore(app).serverBaseUrl = base
        // The map is emptied so that only this test's launches fill it.
        PhoenixApplication.sections.clear()

        // Neither network nor a stored config: the error with its retry
        val first = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Null means the error showed, or nothing started within the rounds.
        assertEquals(null, startedActivity(first))

        // Retry with the server up: the fetched config fills the section map and Home starts
        StubServers.start(port)
        first.findViewById<View>(R.id.launchRetryButton).performClick()
        assertEquals(HomeActivity::class.java.name, startedActivity(first)?.component?.className)
        // After starting Home, the launcher finishes itself.
        assertTrue(first.isFinishing)
        assertEquals(listOf("Home", "News", "Sports", "Video", "Galleries", "More Options"),
                PhoenixApplication.sections.keys.toList())
        assertEquals("Home", PhoenixApplication.homeSectionName)
        // The fetched config marks its sections as coming from the network.
        assertEquals(DataSource.NETWORK, PhoenixApplication.sections.getValue("Home").dataSource)

        // A second start with the server stopped starts from the stored config
        StubServers.stop()
        PhoenixApplication.sections.clear()
        val second = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, startedActivity(second)?.component?.className)
        // With the server down, the same six sections come from the stored config and are marked
        // local.
        assertEquals(DataSource.LOCAL, PhoenixApplication.sections.getValue("Home").dataSource)
        assertEquals(6, PhoenixApplication.sections.size)
    }
}

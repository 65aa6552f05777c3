package com.elnoro.phoenix.ema.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.data.settings.SettingsStore
import com.elnoro.phoenix.ema.runLooperUntil
import com.elnoro.phoenix.ema.view.adapter.SectionsPagerAdapter
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.kansascity.extratime.R
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServers

/** One port for the Home tests: the news stream is shared process-wide, so a load left from a test must still reach a server. */
private var port = 0

/**
 * Starts the stand-in servers, points the setting at them and lets the launcher load the config: gives the servers'
 * base URL and the intent with which the launcher starts Home.
 */
fun launchHome(): Pair<String, Intent> {
    val app = RuntimeEnvironment.getApplication()
    val base = StubServers.start(port)
    port = base.substringAfterLast(':').trimEnd('/').toInt()
    SettingsStore(app).serverBaseUrl = base
    Robolectric.buildActivity(LaunchActivity::class.java).setup()
    val intent = runLooperUntil(10000) { shadowOf(app).nextStartedActivity }
    assertNotNull("the launcher did not start Home", intent)
    return base to intent!!
}

/** The texts shown in [view] and below it. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first shown list with rows in [view] or below it. */
fun shownList(view: View): RecyclerView? = when {
    !view.isShown -> null
    view is RecyclerView && view.childCount > 0 -> view
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { shownList(view.getChildAt(it)) }.firstOrNull()
    else -> null
}

fun pager(home: HomeActivity): ViewPager = home.findViewById(R.id.mainSectionCollectionViewPager)

/** The list of Home's current tab. */
fun currentList(home: HomeActivity): RecyclerView? =
        (pager(home).adapter as SectionsPagerAdapter?)?.getRegisteredFragment(pager(home).currentItem)?.view?.let { shownList(it) }

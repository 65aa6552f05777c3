/*
 * Checks `formatTimeAgo` and `formatTimeAgoInTimezone`. Under an hour gives minutes, a few hours
 * give hours, and a thirteen-hour-old story shows its date in the market's zone followed by the
 * abbreviation passed in.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.kansascity.extratime.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimeUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns epoch seconds, since the formatter takes seconds and not milliseconds.
     */
    private fun secondsAgo(seconds: Long) = System.currentTimeMillis() / 1000 - seconds

    @Test
    fun recentStoriesShowMinutesOrHoursAgoAndOlderOnesTheDateInTheMarketZone() {
        val res = context.resources
        // For example, ten seconds already shows "1" minute.
        assertEquals(res.getQuantityString(R.plurals.plural_mins_story_detail, 1, 1),
                TimeUtils.formatTimeAgo(secondsAgo(10), "CST", context))
        // Five minutes and ten seconds shows 5, so the extra seconds are dropped.
        assertEquals(res.getQuantityString(R.plurals.plural_mins_story_detail, 5, 5),
                TimeUtils.formatTimeAgo(secondsAgo(5 * 60 + 10), "CST", context))
        // Three hours and one minute shows 3 hours.
        assertEquals(res.getQuantityString(R.plurals.plural_hour_story_detail, 3, 3),
                TimeUtils.formatTimeAgo(secondsAgo(3 * 3600 + 60), "CST", context))

        val old = secondsAgo(13 * 3600)
        // The pattern ends with a space, then "CST" is appended, and the time is taken in
        // America/Chicago.
        val expected = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("America/Chicago") }.format(old * 1000) + "CST"
        assertEquals(expected, TimeUtils.formatTimeAgo(old, "CST", context))
    }

    @Test
    fun offsetZonesAndAbbreviationsOutsideTheMapGiveTheirOwnTime() {
        val old = secondsAgo(13 * 3600)
        fun at(zone: String) = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone(zone) }.format(old * 1000)
        // "HST" is expected at GMT-10:00, and "UTC" at UTC, each followed by its own abbreviation.
        assertEquals(at("GMT-10:00") + "HST", TimeUtils.formatTimeAgo(old, "HST", context))
        assertEquals(at("UTC") + "UTC", TimeUtils.formatTimeAgo(old, "UTC", context))

        val now = Date()
        // Here both "now" and the timestamp are given explicitly, so this result does not depend
        // on the clock moving between the two lines.
        val fiveMinutesAgo = (now.time / 1000 - 5 * 60).toInt()
        assertEquals(context.resources.getQuantityString(R.plurals.plural_mins_story_detail, 5, 5),
                TimeUtils.formatTimeAgoInTimezone(fiveMinutesAgo, now, MarketTimezone("UTC"), context))
    }
}

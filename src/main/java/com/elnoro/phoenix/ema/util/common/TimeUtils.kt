/*
 * Turns epoch-second timestamps into relative "minutes or hours ago" text when they are under
 * twelve hours old, and otherwise into absolute dates in a market time zone looked up by
 * abbreviation. Both time-ago functions use the same steps: take a millisecond difference,
 * truncate it to seconds, then minutes, then hours, and hand it to formatElapsedTime to pick a
 * plural resource. The object also checks whether a formatted date string lies in the future and
 * formats a plain year/month/day date.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import arrow.core.Try
import arrow.core.getOrElse
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    // Maps time zone abbreviations to time zone ids.
    private val timeZoneAbbreviations = hashMapOf(
            "EST" to "America/New_York",
            "HST" to "GMT-10:00",
            "MST" to "GMT-07:00",
            "ACT" to "Australia/Darwin",
            "AET" to "Australia/Sydney",
            "AGT" to "America/Argentina/Buenos_Aires",
            "ART" to "Africa/Cairo",
            "AST" to "America/Anchorage",
            "BET" to "America/Sao_Paulo",
            "BST" to "Asia/Dhaka",
            "CAT" to "Africa/Harare",
            "CNT" to "America/St_Johns",
            "CST" to "America/Chicago",
            "CTT" to "Asia/Shanghai",
            "EAT" to "Africa/Addis_Ababa",
            "ECT" to "Europe/Paris",
            "IET" to "America/Indiana/Indianapolis",
            "IST" to "Asia/Kolkata",
            "JST" to "Asia/Tokyo",
            "MIT" to "Pacific/Apia",
            "NET" to "Asia/Yerevan",
            "NST" to "Pacific/Auckland",
            "PLT" to "Asia/Karachi",
            "PNT" to "America/Phoenix",
            "PRT" to "America/Puerto_Rico",
            "PST" to "America/Los_Angeles",
            "SST" to "Pacific/Guadalcanal",
            "VST" to "Asia/Ho_Chi_Minh")


    /**
     * The date is in epoch seconds, so it is scaled to milliseconds before the subtraction. For
     * example, 90 minutes ago gives 5400 seconds, 90 minutes and 1 hour, so the result is relative
     * text. At 13 hours the date is formatted instead, and the abbreviation follows the space that
     * ends the pattern.
     */
    fun formatTimeAgo(date: Long, timeZoneAbbreviation: String, context: Context): String {
        val current = System.currentTimeMillis()
        val seconds = millisToSeconds(current - date * 1000)
        val minutes = toMinutes(seconds)
        val hours = toHours(minutes)
        return if (hours < 12) formatElapsedTime(minutes, hours, context)
        else formatInTimeZone(timeZoneAbbreviation, date) + timeZoneAbbreviation
    }

    fun formatTimeAgoInTimezone(date: Int, currentDate: Date, timezone: MarketTimezone?, context: Context): String {
        val sdf = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
        // A null timezone, or an abbreviation missing from the map, falls back to the device
        // default zone.
        val timeZone: TimeZone = timezone?.let { timeZoneAbbreviations[it.abbreviation] }
            ?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        sdf.timeZone = timeZone

        // Both instants go through the same minute-precision pattern, so seconds are dropped
        // before the difference is taken.
        val dateInTime = sdf.parse(sdf.format(toDate(date.toLong())))
        val currentInTime = sdf.parse(sdf.format(currentDate))

        val current = currentInTime.time
        val seconds = millisToSeconds(current - dateInTime.time)
        val minutes = toMinutes(seconds)
        val hours = toHours(minutes)
        // Unlike formatTimeAgo, an age of twelve hours or more yields an empty string here.
        return if (hours < 12) formatElapsedTime(minutes, hours, context)
        else ""
    }

    fun isDateInTheFuture(date: String, dateFormat: String): Boolean {
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        // A string that fails to parse is caught by the Try and reported as not in the future.
        return Try {
            val convertedDate = sdf.parse(date)
            convertedDate.after(Date())
        }.getOrElse { false }
    }

    /**
     * Integer division truncates, so 119 minutes counts as 1 hour.
     */
    private fun toHours(minutes: Long) = minutes / 60

    private fun toMinutes(seconds: Long) = seconds / 60

    private fun millisToSeconds(time: Long) = time / 1000

    private fun toDate(epochSeconds: Long): Date {
        return Date(epochSeconds * 1000)
    }

    private fun formatInTimeZone(timeZoneAbbreviation: String, epochSeconds: Long): String {
        val date = toDate(epochSeconds)
        val dateFormat: SimpleDateFormat = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US)
        // An abbreviation that is not in the map, such as UTC, is taken as a zone id itself.
        dateFormat.timeZone = TimeZone.getTimeZone(timeZoneAbbreviations[timeZoneAbbreviation] ?: timeZoneAbbreviation)
        return dateFormat.format(date)
    }

    fun formatDate(epochSeconds: Long): String {
        val date = toDate(epochSeconds)
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        return dateFormat.format(date)
    }

    private fun formatElapsedTime(minutes: Long, hours: Long, context: Context): String {
        val resources = context.applicationContext.resources
        // Ages under one minute, and future timestamps whose differences are negative, are shown
        // as 1 minute.
        val minutesAsInt = minutes.toInt().let { if (it <= 0) 1 else it }

        return if (minutesAsInt < 60) {
            resources.getQuantityString(R.plurals.plural_mins_story_detail, minutesAsInt,
                    minutesAsInt)
        } else {
            resources.getQuantityString(R.plurals.plural_hour_story_detail, hours.toInt(),
                    hours)
        }
    }
}

package com.elnoro.phoenix.ema.util.common

import android.content.Context
import androidx.fragment.app.Fragment

/** Property form of [getLogTag]. */
val Any.logTag: String get() = getLogTag()

/** Property forms of the fragment screen checks of HelperExt. */
val Fragment.isTablet: Boolean get() = isTablet()

val Fragment.isPortrait: Boolean get() = isPortrait()

val Fragment.isLandscape: Boolean get() = isLandscape()

fun Context.finishActivity() = finishActivity(this)

enum class MarketType { CORE, NICHE }

/**
 * The ad targeting value of a section: lower case, words joined by "-", e.g. "High School" gives "high-school".
 */
fun formatAdSection(section: String): String = section.trim().toLowerCase().replace(Regex("\\s+"), "-")

/** A value sent to the metering server, without surrounding blanks. */
fun normalizeValue(value: String): String = value.trim()

fun valueOrFallback(value: String, fallback: String): String = if (value.isBlank()) fallback else value

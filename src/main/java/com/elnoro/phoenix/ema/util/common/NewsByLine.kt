/*
 * Builds a story's byline text for an activity or any context by passing the two image byline
 * strings from the app resources to StoryDetailBaseUI.byLineText.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI

/**
 * The news must not be null, since the cast throws on null.
 */
fun Activity.getCurrentNewsByLine(news: News?): String =
        StoryDetailBaseUI.byLineText(
                        news as News,
                        resources.getString(R.string.image_byline),
                        resources.getString(R.string.image_byline_and))

/**
 * Gives the same text; calls on an Activity resolve to the Activity form, its more specific
 * receiver.
 */
fun Context.getCurrentNewsByLine(news: News?): String =
        StoryDetailBaseUI.byLineText(
                        news as News,
                        resources.getString(R.string.image_byline),
                        resources.getString(R.string.image_byline_and))

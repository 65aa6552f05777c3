package com.elnoro.phoenix.ema.util.common

import android.content.Context
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * Records each story the user opens. Only the log reads it.
 */
object StoryTracker {

    fun track(news: News?, context: Context) {
        news?.let { LogEntriesService.log(getLogTag(), "Story read", it.id.orEmpty()) }
    }
}

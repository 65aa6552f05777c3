package com.elnoro.phoenix.ema.util.common

import android.content.Context
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * Marks the end of a launch: the configured sections are on screen.
 */
object LaunchHelper {

    fun onSectionsLoaded(context: Context) {
        LogEntriesService.log(getLogTag(), "App launch", "Sections loaded")
    }
}

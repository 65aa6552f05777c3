package com.elnoro.phoenix.ema.feature.video

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.brightcove.player.event.EventEmitter
import com.elnoro.phoenix.ema.services.omniture.OmnitureService

/**
 * One playback of the video player screen: what to play (a video, or a playlist) and the story it was opened from.
 */
class VideoPlayerSession(
    val initialPlayerType: String,
    val watchId: String?,
    val playlistId: String?,
    val originUrl: String?,
    private val eventEmitter: EventEmitter,
    private val omnitureService: OmnitureService,
    application: Application
) : AndroidViewModel(application) {

    /**
     * Whether [start] has run; only the first start of the session is tracked.
     */
    var started = false
        private set

    fun start(title: String, sectionTitle: String) {
        if (started) return
        started = true
        omnitureService.trackEvent(getApplication(), sectionTitle, title, OmnitureService.PageLevel.Story,
            initialPlayerType, "Video Start", mapOf("videoId" to (watchId ?: playlistId).orEmpty(), "origin" to originUrl.orEmpty()))
    }

    companion object {
        const val PLAYER_TYPE_VIDEO = "video"
    }
}

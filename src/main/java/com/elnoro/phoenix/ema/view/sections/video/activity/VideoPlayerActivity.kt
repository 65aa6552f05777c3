/*
 * Reads everything from the starting intent. Title, credit and source go straight into text views,
 * a source URI, if any, goes to the VideoView, and a VideoPlayerSession view model is started with
 * the title and section. The session is built through Koin with the video id and story id from the
 * same intent. newIntent writes the extras that onCreate and the lazy fields read back.
 */
package com.elnoro.phoenix.ema.view.sections.video.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.brightcove.player.event.EventEmitter
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.feature.video.VideoPlayerSession
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Plays one video of a story: its source URI when it has one, otherwise its Brightcove id (the player here is a
 * plain stand-in that shows what it plays).
 */
class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Lazy so the intent is read on first use in onCreate, not at construction.
     */
    private val videoUri by lazy { intent.getStringExtra(VIDEO_URI_KEY) }
    private val brightCoveVideoId by lazy { intent.getStringExtra(BRIGHTCOVE_ID_KEY) }
    /**
     * The id given to the session is the Brightcove id, or the plain video id when that is absent;
     * the third parameter is null, and the emitter is an anonymous EventEmitter with no members of
     * its own.
     */
    private val session: VideoPlayerSession by viewModel {
        parametersOf(VideoPlayerSession.PLAYER_TYPE_VIDEO, brightCoveVideoId ?: intent.getStringExtra(ID_KEY), null,
            intent.getStringExtra(STORY_ID_KEY), object : EventEmitter {})
    }

    companion object {
        const val VIDEO_URI_KEY = "video_uri_key"
        const val BRIGHTCOVE_ID_KEY = "brightcove_video_id_key"
        const val TITLE_KEY = "video_title_key"
        const val ID_KEY = "video_id_key"
        const val VIDEOGRAPHER_KEY = "videographer_key"
        const val SECTION_TITLE_KEY = "section_title_key"
        const val PUBLICATION_KEY = "publication_key"
        const val STORY_ID_KEY = "story_id_key"

        /**
         * The ads are not passed on: the stand-in player shows none.
         */
        fun newIntent(
            context: Context?,
            ads: Ads,
            videographer: String,
            videoUri: String?,
            brightCoveVideoId: String?,
            title: String,
            id: String,
            sectionTitle: String,
            publication: String,
            storyId: String
        ): Intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra(VIDEOGRAPHER_KEY, videographer)
            .putExtra(VIDEO_URI_KEY, videoUri)
            .putExtra(BRIGHTCOVE_ID_KEY, brightCoveVideoId)
            .putExtra(TITLE_KEY, title)
            .putExtra(ID_KEY, id)
            .putExtra(SECTION_TITLE_KEY, sectionTitle)
            .putExtra(PUBLICATION_KEY, publication)
            .putExtra(STORY_ID_KEY, storyId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val title = intent.getStringExtra(TITLE_KEY).orEmpty()
        findViewById<TextView>(R.id.videoTitle).text = title
        // Null or blank parts are dropped before joining: videographer A and publication B give "A
        // | B", A alone gives "A", and neither gives an empty credit.
        findViewById<TextView>(R.id.videoCredit).text =
            listOf(intent.getStringExtra(VIDEOGRAPHER_KEY), intent.getStringExtra(PUBLICATION_KEY))
                .filter { !it.isNullOrBlank() }.joinToString(" | ")
        // Shows the URI when present, else the Brightcove id, else nothing.
        findViewById<TextView>(R.id.videoSource).text = videoUri ?: brightCoveVideoId
        // Without a URI the VideoView gets no source.
        videoUri?.let { findViewById<VideoView>(R.id.videoPlayerView).setVideoURI(Uri.parse(it)) }
        session.start(title, intent.getStringExtra(SECTION_TITLE_KEY).orEmpty())
    }
}

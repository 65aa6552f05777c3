/*
 * Reads the title and URL from the intent built by makeIntent and shows the title. It loads the
 * comments plugin page for that URL in a WebView and closes with its own exit animation.
 */
package com.elnoro.phoenix.ema.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.kansascity.extratime.R

/**
 * The Facebook comments of a story's URL, in the comments plugin of a WebView.
 */
class FacebookCommentsActivity : AppCompatActivity() {

    companion object {
        /**
         * Extra keys shared by makeIntent and onCreate.
         */
        const val URL_KEY = "comments_url_key"
        const val SECTION_KEY = "comments_section_key"
        const val TITLE_KEY = "comments_title_key"
        const val STORY_ID_KEY = "comments_story_id_key"
        const val CONTENT_SOURCE_KEY = "comments_content_source_key"
        private const val COMMENTS_PLUGIN_URL = "https://www.facebook.com/plugins/comments.php"

        fun makeIntent(activity: Activity, url: String, newsSection: String, newsTitle: String, appStoryId: String,
                       appContentSource: String): Intent =
            Intent(activity, FacebookCommentsActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(SECTION_KEY, newsSection)
                .putExtra(TITLE_KEY, newsTitle)
                .putExtra(STORY_ID_KEY, appStoryId)
                .putExtra(CONTENT_SOURCE_KEY, appContentSource)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_comments)
        findViewById<TextView>(R.id.commentsStoryTitle).text = intent.getStringExtra(TITLE_KEY)
        findViewById<TextView>(R.id.commentsCloseButton).setOnClickListener { finish() }
        with(findViewById<WebView>(R.id.commentsWebView)) {
            settings.javaScriptEnabled = true
            loadUrl(Uri.parse(COMMENTS_PLUGIN_URL).buildUpon()
                .appendQueryParameter("href", intent.getStringExtra(URL_KEY).orEmpty())
                .build().toString())
        }
    }

    override fun finish() {
        // The transition is set right after super.finish() so it replaces the default closing
        // animation. Doing it here covers both the close button and the back press.
        super.finish()
        overridePendingTransition(R.anim.no_change, R.anim.fb_slide_up)
    }
}

/*
 * Opens the purchase screen: newIntent stores the analytics payload as a serializable extra, and
 * onCreate hands it to a new PurchaseFragment that fills the window's content view.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload

/**
 * Hosts the purchase screen, opened from a stop panel with the story it stopped.
 */
class PurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On re-creation the fragment manager restores the fragment itself, and replacing it would
        // throw that restored fragment away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content,
                            PurchaseFragment.newInstance(intent.getSerializableExtra(EXTRA_PAYLOAD) as? NewsAnalyticsPayload))
                    .commit()
        }
    }

    companion object {
        private const val EXTRA_PAYLOAD = "news_analytics_payload"

        fun newIntent(context: Context, payload: NewsAnalyticsPayload?): Intent =
                Intent(context, PurchaseActivity::class.java).putExtra(EXTRA_PAYLOAD, payload)
    }
}

/*
 * newIntent packs the photos and the title into extras. onCreate reads them back and hands the
 * photos to a pager, one page each, and its close button finishes the screen.
 */
package com.elnoro.phoenix.ema.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.adapter.PhotosPagerAdapter

/**
 * The photos of a story (its gallery, its lead pictures or a picture of its text), one page each.
 */
class PhotoGalleryActivity : AppCompatActivity() {

    companion object {
        private const val PHOTOS_KEY = "photos_key"
        private const val TITLE_KEY = "title_key"

        fun newIntent(context: Context, photos: List<LeadItem>, title: String): Intent =
            Intent(context, PhotoGalleryActivity::class.java)
                .putExtra(PHOTOS_KEY, ArrayList(photos))
                .putExtra(TITLE_KEY, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_gallery)
        // Null when the extra is missing, which leaves no title.
        title = intent.getStringExtra(TITLE_KEY)
        @Suppress("UNCHECKED_CAST")
        val photos = intent.getSerializableExtra(PHOTOS_KEY) as? List<LeadItem> ?: emptyList()
        findViewById<ViewPager>(R.id.photosViewPager).adapter = PhotosPagerAdapter(supportFragmentManager, photos)
        findViewById<View>(R.id.photosCloseButton).setOnClickListener { finish() }
    }
}

/*
 * getInstance stores the photo, its page and the total in arguments. onViewCreated reads them
 * back, fills in the count, caption and credit, and starts loading the picture.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.util.ui.ImageLoadRequest
import com.elnoro.phoenix.ema.util.ui.ImageLoader

/**
 * One photo of a gallery: the picture, "page of total", its caption and its credit.
 */
class PhotoFragment : Fragment() {

    companion object {
        private const val ITEM_KEY = "photo_item_key"
        private const val PAGE_KEY = "photo_page_key"
        private const val TOTAL_KEY = "photo_total_key"

        fun getInstance(item: LeadItem, page: Int, total: Int): Fragment = PhotoFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ITEM_KEY, item)
                putInt(PAGE_KEY, page)
                putInt(TOTAL_KEY, total)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // A plain cast: missing arguments make it throw.
        val item = args.getSerializable(ITEM_KEY) as LeadItem
        view.findViewById<TextView>(R.id.photoPageCount).text =
            getString(R.string.photo_page_count, args.getInt(PAGE_KEY), args.getInt(TOTAL_KEY))
        view.findViewById<TextView>(R.id.photoCaption).text = item.caption
        view.findViewById<TextView>(R.id.photoCredit).text =
            listOf(item.photographer, item.credit).filter { it.isNotBlank() }.joinToString(" | ")
        // An empty url, but not a blank one, falls back to the thumbnail.
        ImageLoader.loadImage(ImageLoadRequest(item.url.ifEmpty { item.thumbnail }, view.findViewById<ImageView>(R.id.photoImageView)))
    }
}

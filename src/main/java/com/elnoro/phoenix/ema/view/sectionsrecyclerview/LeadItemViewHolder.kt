/*
 * Binds a lead story row. It shows a "time ago" stamp in the market timezone, loads the thumbnail
 * as background, and picks play or photo icons and row height from the news type. The headline and
 * topic are filled through NewsHeadlineBinder. bindContent stores the item in itemNews, which
 * applyUnselectedStyle later reads, so it depends on the base bind calling bindContent first.
 * Selected rows get a blue scrim and blue text. Unselected rows are styled by type and subscriber
 * status.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.ui.ImageLoadRequest
import com.elnoro.phoenix.ema.util.ui.ImageLoader
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.util.Date

class LeadItemViewHolder(
    itemView: View,
    private val marketTimezone: MarketTimezone?,
    adapter: FlexibleAdapter<*>
) :
    BaseSectionViewHolder(itemView, adapter) {

    /**
     * Set in every bindContent; reading it before the first bind throws, as it is lateinit.
     */
    private lateinit var itemNews: News

    override fun bindContent(item: FlexibleSectionItem<*>, itemView: View, context: Context) {
        itemNews = item as News

        // The current time is the reference point for the relative timestamp.
        val date = Date(System.currentTimeMillis())
        // modifiedDate is cast to Int here, so it must hold an Int at runtime.
        itemView.findViewById<TextView>(R.id.timestampLead).text = TimeUtils
            .formatTimeAgoInTimezone(itemNews.modifiedDate as Int, date, marketTimezone, context)

        loadBackground(itemView, itemNews.thumbnail)

        // Each branch sets both icons, so none is left from this recycled view's previous bind.
        when {
            itemNews.newsType == NewsType.TOP_STORY_CELL -> {
                // Top stories take their own fixed height; the other types are sized in the check
                // below.
                itemView.layoutParams.height = itemView.context.resources.getDimension(R.dimen.top_story_cell_height).toInt()
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.GONE
            }

            itemNews.newsType == NewsType.VIDEO_STORY_CELL ->  {
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.GONE
            }

            itemNews.newsType == NewsType.PHOTOS_STORY_CELL -> {
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
            }

            else -> {
                itemView.findViewById<ImageView>(R.id.playVideoImage).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.photoImage).visibility = View.GONE
            }
        }

        // Only image or video types reset the height to the lead height; other non-top types keep
        // whatever height the layout params already have.
        if(itemNews.newsType != NewsType.TOP_STORY_CELL) {
            if(itemNews.isImageOrVideoType(itemNews.newsType)) {
                itemView.layoutParams.height = itemView.context.resources.getDimension(R.dimen.lead_item_height).toInt()
            }
        }

        // Looks up the headline and topic views through contentView, not itemView.
        NewsHeadlineBinder.bindHeadline(
            itemNews,
            contentView.findViewById<TextView>(R.id.headLineLead),
            contentView.findViewById<TextView>(R.id.topicLead),
            true
        )
    }

    override fun applySelectedStyle(itemView: View, context: Context) {
        itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead).setBackgroundResource(R.drawable.story_cell_selected_background_lead)
        itemView.findViewById<RelativeLayout>(R.id.relativeContainer).setBackgroundColor(ContextCompat.getColor(context, R.color.royalBlueScrim))
        itemView.findViewById<TextView>(R.id.topicLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        itemView.findViewById<TextView>(R.id.timestampLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        // On a phone in landscape, this replaces the background just set above with the landscape
        // variant.
        if (!context.isTablet() && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead).setBackgroundResource(R.drawable.story_cell_selected_background_lead_landscape)
        }
    }

    override fun applyUnselectedStyle(itemView: View, context: Context) {
        // Top stories stay on a black background with a clear overlay. Other rows get a clear
        // background under a gradient overlay, with blue text for subscriber-only stories and gray
        // otherwise.
        if (itemNews.newsType == NewsType.TOP_STORY_CELL) {
            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead).setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            itemView.findViewById<RelativeLayout>(R.id.relativeContainer).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<TextView>(R.id.topicLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            itemView.findViewById<TextView>(R.id.timestampLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        } else {
            if (itemNews.isSubscriberOnly) {
                itemView.findViewById<TextView>(R.id.topicLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
                itemView.findViewById<TextView>(R.id.timestampLead).setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            } else {
                itemView.findViewById<TextView>(R.id.topicLead).setTextColor(ContextCompat.getColor(context, R.color.gray))
                itemView.findViewById<TextView>(R.id.timestampLead).setTextColor(ContextCompat.getColor(context, R.color.gray))
            }

            itemView.findViewById<ConstraintLayout>(R.id.constraintContainerLead).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<RelativeLayout>(R.id.relativeContainer).setBackgroundResource(R.drawable.gradient_rectangle)
        }
    }

    private fun loadBackground(view: View, backgroundUrl: String?) {
        // A null URL becomes an empty string, so a load request is still issued on every bind.
        val imageUrl = backgroundUrl ?: ""
        ImageLoader.loadImage(ImageLoadRequest(imageUrl, view.findViewById<ImageView>(R.id.backgroundImage)))
    }
}

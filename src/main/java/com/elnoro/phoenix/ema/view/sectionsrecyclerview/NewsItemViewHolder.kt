/*
 * View holder for one news row in the sectioned list. bindContent stores the News item, fills in
 * the relative timestamp when a market timezone is present, and binds the headline through
 * NewsHeadlineBinder. The selected and unselected style methods recolor the text and background.
 * Each then binds the headline again with the matching isInDarkBackground flag, so the lock icon
 * suits the new background. Both style methods read itemNews, so bindContent must run first;
 * otherwise the lateinit access throws.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isTablet

import eu.davidea.flexibleadapter.FlexibleAdapter

import java.util.Date

class NewsItemViewHolder(
    itemView: View,
    private val marketTimezone: MarketTimezone?,
    adapter: FlexibleAdapter<*>
) : BaseSectionViewHolder(itemView, adapter) {

    /**
     * Set only in bindContent and read again by both style methods.
     */
    private lateinit var itemNews: News

    override fun bindContent(item: FlexibleSectionItem<*>, itemView: View, context: Context) {
        // Any item that is not a News throws ClassCastException here.
        val newsItem = item as News
        this.itemNews = newsItem
        val currentDate = Date(System.currentTimeMillis())
        // Without a market timezone the timestamp view is not touched, so a recycled row keeps
        // whatever text it had before.
        if (marketTimezone != null) {
            itemView.findViewById<android.widget.TextView>(R.id.timestamp).text =
                TimeUtils.formatTimeAgoInTimezone(
                    newsItem.modifiedDate as Int, currentDate,
                    marketTimezone, context
                )
        }
        val headlineTextView = contentView.findViewById<android.widget.TextView>(R.id.headLine)
        val topicTextView = contentView.findViewById<android.widget.TextView>(R.id.topic)
        // false selects the icon variants meant for a light background, matching the unselected
        // look.
        NewsHeadlineBinder.bindHeadline(newsItem, headlineTextView, topicTextView, false)
    }

    override fun applySelectedStyle(itemView: View, context: Context) {
        // Selected rows use a white headline with royalBlue topic and timestamp.
        itemView.findViewById<android.widget.TextView>(R.id.headLine).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.white
            )
        )
        itemView.findViewById<android.widget.TextView>(R.id.topic).setTextColor(
            ContextCompat.getColor(
                context,
                com.kansascity.extratime.R.color.royalBlue
            )
        )
        itemView.findViewById<android.widget.TextView>(R.id.timestamp).setTextColor(
            ContextCompat.getColor(
                context,
                com.kansascity.extratime.R.color.royalBlue
            )
        )
        itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.constraintContainer)
            .setBackgroundResource(com.kansascity.extratime.R.drawable.story_cell_selected_background)
        // On a phone in landscape, this second background call replaces the one set just above, so
        // it must come after it.
        if (!context.isTablet() && context.resources
                .configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        ) {
            itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.constraintContainer)
                .setBackgroundResource(com.kansascity.extratime.R.drawable.story_cell_selected_background_landscape)
        }
        val headlineTextView = contentView.findViewById<android.widget.TextView>(R.id.headLine)
        val topicTextView = contentView.findViewById<android.widget.TextView>(R.id.topic)
        // The second binding passes true so the icon variant for a dark background is used, to go
        // with the white headline text. bindHeadline only sets text and spans, so the colors set
        // above stay in place.
        NewsHeadlineBinder.bindHeadline(itemNews, headlineTextView, topicTextView, true)

    }

    override fun applyUnselectedStyle(itemView: View, context: Context) {
        // Unselected rows always go back to a white container background, whatever the
        // orientation.
        itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.constraintContainer)
            .setBackgroundResource(R.color.white)
        itemView.findViewById<android.widget.TextView>(R.id.headLine).setTextColor(
            ContextCompat.getColor(
                context,
                com.kansascity.extratime.R.color.black
            )
        )
        // Subscriber-only rows get a navy topic and timestamp, and all other rows get gray ones.
        if (itemNews.isSubscriberOnly)
        {
            itemView.findViewById<android.widget.TextView>(R.id.topic).setTextColor(
                ContextCompat.getColor(
                    context,
                    com.kansascity.extratime.R.color.navy
                )
            )
            itemView.findViewById<android.widget.TextView>(R.id.timestamp).setTextColor(
                ContextCompat.getColor(
                    context,
                    com.kansascity.extratime.R.color.navy
                )
            )
        }
        else
        {
            itemView.findViewById<android.widget.TextView>(R.id.topic).setTextColor(
                ContextCompat.getColor(
                    context,
                    com.kansascity.extratime.R.color.gray
                )
            )
            itemView.findViewById<android.widget.TextView>(R.id.timestamp).setTextColor(
                ContextCompat.getColor(
                    context,
                    com.kansascity.extratime.R.color.gray
                )
            )
        }
        val headlineTextView = contentView.findViewById<android.widget.TextView>(R.id.headLine)
        val topicTextView = contentView.findViewById<android.widget.TextView>(R.id.topic)
        // The headline is bound again with false, so the icon goes back to the light-background
        // variant after a selection.
        NewsHeadlineBinder.bindHeadline(itemNews, headlineTextView, topicTextView, false)
    }
}

/*
 * Fills a headline view and a topic view from a News item, picking the look by subscriber status.
 * Subscriber-only news gets a lock or unlock icon in front of the title and a fixed
 * subscriber-only topic string. The icon is chosen from the lock state and the isInDarkBackground
 * flag, and is drawn through a CenteredImageSpan. Other news gets its title and topic copied as
 * they are.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import androidx.core.content.ContextCompat

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.News

object NewsHeadlineBinder
{
    fun bindHeadline(news: News, headlineTextView: android.widget.TextView, topicTextView: android.widget.TextView, isInDarkBackground: Boolean)
    {
        if (news.isSubscriberOnly)
        {
            // The comparison with true makes a null lock state count as unlocked, so the unlock
            // icon is chosen.
            val drawable = if (news.isLockClosed == true)
            {
                ContextCompat.getDrawable(
                    headlineTextView.context,
                    if (isInDarkBackground) R.drawable.ic_sublock_light else R.drawable.ic_sublock_dark
                )
            }
            else
            {
                ContextCompat.getDrawable(
                    headlineTextView.context,
                    if (isInDarkBackground) R.drawable.ic_subunlock_on_dark else R.drawable.ic_subunlock_on_light
                )
            }
            // If getDrawable returns null, the headline text is not set at all, so a recycled view
            // keeps its old headline; the topic below is still replaced.
            drawable?.let()
            {
                // The icon's bounds are moved down by the line offset and keep its natural size.
                // For example, an offset of 4px and a 24px-high icon give a rect from 4 to 28.
                it.bounds = android.graphics.Rect(
                    0,
                    headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset),
                    it.intrinsicWidth,
                    it.intrinsicHeight + headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset)
                )
                // The span below covers only index 0, so the first space is drawn as the icon and
                // the other two spaces leave a gap before the title.
                val headlineWithPadding = "   %s".format(news.title)
                val spannableString = android.text.SpannableString(headlineWithPadding)
                spannableString.setSpan(
                    CenteredImageSpan(
                        it,
                        android.text.style.ImageSpan.ALIGN_BASELINE
                    ), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                headlineTextView.text = spannableString
            }
            // The subscriber-only topic string replaces news.topic whether or not the icon was
            // found.
            topicTextView.text =
                headlineTextView.resources.getString(R.string.topic_subscriber_only)
        }
        else
        {
            headlineTextView.text = news.title
            topicTextView.text = news.topic
        }
    }
}

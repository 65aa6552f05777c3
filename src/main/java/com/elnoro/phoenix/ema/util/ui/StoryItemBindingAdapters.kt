package com.elnoro.phoenix.ema.util.ui

import android.text.SpannableString
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.view.fragment.StoryItem

/**
 * Values of the series list rows (series_tout_item) that the binding reads.
 */
object StoryItemBindingAdapters {

    @JvmStatic
    fun getTitleText(item: StoryItem?, view: TextView): SpannableString = SpannableString(item?.story?.title.orEmpty())

    /**
     * The "subscribers only" line is blue, grey once the story was read.
     */
    @JvmStatic
    fun getSubtitleColor(item: StoryItem?, view: TextView): Int =
        ContextCompat.getColor(view.context, if (item?.read == true) R.color.gray else R.color.blue)
}

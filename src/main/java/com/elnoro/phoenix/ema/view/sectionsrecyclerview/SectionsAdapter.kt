/*
 * FlexibleAdapter for the sections list. It works on the same mutable list it hands to the base
 * adapter, so edits to items are what updateDataSet then applies. It replaces content as a whole,
 * retyping the first News item. It tracks a single selected News through isSelected flags, and
 * frees Glide image loads when a row is recycled.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import arrow.core.Option
import com.bumptech.glide.Glide
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.ui.NewsTypeHelper
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * items is the very list passed to the base adapter, so in-place changes here are changes to the
 * adapter's data.
 */
class SectionsAdapter(
    private var items: MutableList<FlexibleSectionItem<*>>,
    private val marketTimezone: MarketTimezone?
) : FlexibleAdapter<FlexibleSectionItem<*>>(items) {

    /**
     * Counts the full backing list, while indexOf searches the base adapter's currentItems.
     */
    override fun getItemCount() = items.size

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        holder.itemView.context.let {
            // Glide.with throws for a destroyed Activity, so clearing is skipped once the Activity
            // is finishing or gone.
            if (it is Activity && !it.isDestroyed && !it.isFinishing) {
                Glide.with(it).clear(holder.itemView)
            }
        }
    }

    fun getMarketTimezone(): MarketTimezone? {
        return marketTimezone
    }

    override fun clearSelection() {
        // Only the first selected News is cleared; any later selected item keeps its flag.
        val index = items.indexOfFirst { it is News && it.isSelected }
        if(index != -1){
            val news = items[index]
            news as News
            news.isSelected = false
            items[index] = news
            updateDataSet(items)
        }
    }

    private fun updateNewsType(news: News) {
        // Top stories and media types keep their type. For example, a plain story with a thumbnail
        // becomes IMAGE_STORY_CELL, and one with an empty thumbnail becomes SIMPLE_STORY_CELL.
        if(news.newsType != NewsType.TOP_STORY_CELL && !NewsTypeHelper.isMediaType(news.newsType) ) {
            when {
                news.thumbnail.isNotEmpty() -> news.newsType = NewsType.IMAGE_STORY_CELL
                else -> news.newsType = NewsType.SIMPLE_STORY_CELL
            }
        }
    }

    fun updateSectionData(sectionItems: List<FlexibleSectionItem<*>>?) {
        // Null or empty input leaves the current rows untouched rather than clearing the list.
        if (sectionItems.isNullOrEmpty()) return

        // Adjusts the type of the first news item, if there is one
        Option.fromNullable(sectionItems.firstOrNull { it is News }).map { updateNewsType(it as News) }

        items.clear()
        items.addAll(sectionItems)
        super.updateDataSet(items)
    }

    fun indexOf(news: FlexibleSectionItem<*>): Int {
        // Matches by equals on the shown items; non-News input always gives -1.
        return if (news is News) currentItems.indexOfFirst { it == news } else -1
    }

    fun selectAt(news: News, index: Int) {
        // Marks just this item and redraws one row; index must be valid in items, and other
        // selections are left as they are.
        news.isSelected = true
        items[index] = news
        notifyItemChanged(index)
    }

}

/*
 * Base for every row holder in the sections list. It fixes the bind order: subclasses fill the
 * row's content first, then get a selection style call. The style call is made only for News
 * items, so other item kinds never reach the style hooks.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.View
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.News
import eu.davidea.flexibleadapter.FlexibleAdapter

abstract class BaseSectionViewHolder(
        view: View?,
        adapter: FlexibleAdapter<*>,
        stickyHeader: Boolean = false
) : eu.davidea.viewholders.FlexibleViewHolder(view, adapter, stickyHeader) {

    fun bind(item: FlexibleSectionItem<*>) {
        itemView.run {
            bindContent(item, itemView, context)
            // Styling runs after bindContent because subclasses may read state that bindContent
            // stores, as LeadItemViewHolder does with itemNews.
            if (item is News) if (item.isSelected) applySelectedStyle(this, context) else applyUnselectedStyle(this, context)
        }
    }

    abstract fun bindContent(item: FlexibleSectionItem<*>, itemView: View, context: Context)

    abstract fun applyUnselectedStyle(itemView: View, context: Context)

    abstract fun applySelectedStyle(itemView: View, context: Context)

}

/*
 * View holder for section header rows and "more" link rows. bindContent sets the title text and
 * then styles the row by its item type. A MoreSectionItem becomes an end-aligned blue link with a
 * chevron on a transparent card. A StickyHeaderItem first has the gravity, drawables and card
 * color cleared, then gets the first-header or regular style depending on its first flag. Both
 * selection style methods are empty, so headers never change when a row is selected.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable

import com.kansascity.extratime.R
import com.elnoro.phoenix.ema.domain.FlexibleSectionItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons

import eu.davidea.flexibleadapter.FlexibleAdapter

class SectionHeaderViewHolder(
    view: View,
    adapter: FlexibleAdapter<*>,
    stickyHeader: Boolean = false
) : BaseSectionViewHolder(view, adapter, stickyHeader)
{

    override fun applyUnselectedStyle(itemView: View, context: Context)
    {
        //Section headers have no selection styling.
    }

    /**
     * Stays 0f in this class. The more-link and regular header styles give it to the card, so
     * those cards have no shadow, while the first header uses card_elevation_title.
     */
    private var elevation = 0f;

    /**
     * Styles the first sticky header of a section.
     */
    private fun applyFirstHeaderStyle(view: View, context: Context)
    {
        // The safe cast skips both margin changes when the parent does not give FrameLayout
        // params.
        val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
        layoutParams?.topMargin =
            AndroidCommons.dimenPixels(R.dimen.common_0dp_dimen, context)
        layoutParams?.bottomMargin =
            AndroidCommons.dimenPixels(R.dimen.common_0dp_dimen, context)
        view.findViewById<CardView>(R.id.cardViewTitle)
            .setCardBackgroundColor(getColor(context, R.color.white))
        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation =
            AndroidCommons.dimenPixels(R.dimen.card_elevation_title, context).toFloat()
        // Besides the dark gray text, the first header's headline gets a 16dp bottom margin; the
        // regular style uses 8dp.
        view.findViewById<TextView>(R.id.headLine).setTextColor(getColor(context, R.color.darkGray))
        (view.findViewById<TextView>(R.id.headLine)
            .layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
            AndroidCommons.dimenPixels(R.dimen.common_16dp_dimen, context)
    }

    /**
     * Styles the "more" link of a section.
     */
    private fun applyMoreStyle(view: View, context: Context)
    {
        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation = elevation
        val drawable = getDrawable(
            context,
            R.drawable.ic_chevron_right_blue_24dp
        )
        // Relative placement puts the chevron at the end side, which is the right side in
        // left-to-right layouts.
        view.findViewById<TextView>(
            R.id.headLine
        ).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        view.findViewById<TextView>(R.id.headLine).setTextColor(getColor(context, R.color.blue))
        view.findViewById<TextView>(R.id.headLine).gravity = Gravity.END
        // The transparent card background lets the link show without a card surface.
        view.findViewById<CardView>(R.id.cardViewTitle)
            .setCardBackgroundColor(getColor(context, android.R.color.transparent))

    }

    /**
     * Styles a sticky header that is not the first of its section.
     */
    private fun applyRegularHeaderStyle(view: View, context: Context)
    {
        // Regular headers use gray text, where the first header uses dark gray.
        view.findViewById<TextView>(R.id.headLine).setTextColor(getColor(context, R.color.gray))
        view.findViewById<CardView>(R.id.cardViewTitle).cardElevation = elevation
        // This sets top padding to 8dp and zero on all other sides, replacing any padding the view
        // had before.
        view.setPadding(0, AndroidCommons.dimenPixels(R.dimen.common_8dp_dimen, context), 0, 0)
        (view.findViewById<TextView>(R.id.headLine)
            .layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin =
            AndroidCommons.dimenPixels(R.dimen.common_8dp_dimen, context)
    }

    override fun bindContent(item: FlexibleSectionItem<*>, itemView: View, context: Context)
    {
        // Any item that is not a SimpleItem throws ClassCastException here.
        val simpleItem = item as SimpleItem
        contentView.findViewById<TextView>(R.id.headLine).text = simpleItem.title.toString()
        // An item that is neither of the two types gets only the new title; any styling left on
        // the recycled view stays as it was.
        if (item is MoreSectionItem)
        {
            applyMoreStyle(contentView, context)
        }
        else if (item is StickyHeaderItem)
        {
            // A recycled view may still carry the more link's END gravity and chevron, so both are
            // cleared here before the header is styled.
            contentView.findViewById<TextView>(R.id.headLine).gravity = Gravity.START
            contentView.findViewById<TextView>(R.id.headLine)
                .setCompoundDrawables(null, null, null, null)
            // The white set here stays for regular headers, and applyFirstHeaderStyle sets its own
            // white again.
            contentView.findViewById<CardView>(R.id.cardViewTitle)
                .setCardBackgroundColor(getColor(context, android.R.color.white))
            if (simpleItem.first)
            {
                applyFirstHeaderStyle(contentView, context)
            }
            else
            {
                applyRegularHeaderStyle(contentView, context)
            }

        }
        // Forces a redraw after the text, drawable and layout changes made above.
        contentView.invalidate()
    }

    override fun applySelectedStyle(itemView: View, context: Context)
    {
        //Section headers have no selection styling.
    }
}

package com.elnoro.phoenix.ema.domain

import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder

/**
 * Limits the item's holder type to BaseSectionViewHolder subclasses.
 */
abstract class FlexibleSectionItem<VH : BaseSectionViewHolder>() : eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH>()

/**
 * The list item of the section lists under the name the fragments use.
 */
typealias IViewItem<VH> = FlexibleSectionItem<VH>
